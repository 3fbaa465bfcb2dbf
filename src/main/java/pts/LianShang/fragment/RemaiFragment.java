/*
 * Shows only the hot-sale page in a WebView. The cart button and its caption are hidden, and the
 * address always carries type=0. The page is rebuilt and reloaded on each resume and each time the
 * fragment is hidden. When page script calls callpd02 through the bridge object, a worker thread
 * fetches the product detail and signals the main-thread handler. The handler then either closes
 * the progress dialog or opens BuyActivity, using the shared fields postdata, hprice, jid and
 * pdcDetailBean.
 */
package pts.LianShang.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;

import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcDetailBean;
import pts.LianShang.pyw2749.BuyActivity;
import pts.LianShang.pyw2749.R;
import pts.LianShang.util.MyWebChromeClient;
import pts.LianShang.util.StringUtils;

public class RemaiFragment extends BaseFragment implements View.OnClickListener {

	private  View view;// more_tuangou
	private WebView webView;// 团购热卖
	private ImageView add_car;//团购车按钮
	private RelativeLayout relativeLayout_more_title;
	private ImageView iv_more_back;//更多返回按钮
	private TextView tv_more_title;
	private SaveInfoService saveInfoService;
	private String token;
	private MyHttp getDateFromHttp;
	private String postdata;//请求团购商品的参数
	private String pid;//团购ID
	private String hprice;//团购价格
	private PdcDetailBean pdcDetailBean;
	private String jid;
	/**
	 * Codes sent from the bridge and worker threads to tuangouramaiHandler; each selects one case
	 * in handleMessage.
	 */
	private  static final int MSG_PROGRESS_SHOW = 1;
	private  static final int MSG_PROGRESS_DISMISS = 2;
	private  static final int MSG_ADDDATA_PDCDETAIL = 3;
	private int type=1;//1 热卖 2团购车
	private  String url;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.view=inflater.inflate(R.layout.fragment_more_tuangou, null);
		saveInfoService = new SaveInfoService(getActivity());
		getDateFromHttp=new MyHttp(getActivity());

		add_car=(ImageView) view.findViewById(R.id.add_car);
		add_car.setOnClickListener(this);
		iv_more_back=(ImageView) view.findViewById(R.id.iv_more_back);
		iv_more_back.setOnClickListener(this);
		relativeLayout_more_title = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_more_title);
		tv_more_title=(TextView) view.findViewById(R.id.tv_more_title);
		webView=(WebView) view.findViewById(R.id.tuangou_web);
		

		// 不使用缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
		// The page calls callpd02 through the name demo on a thread other than the main one, so UI
		// changes are routed through the handler.
		webView.addJavascriptInterface(new JsInterface(getActivity(), 1), "demo");
		// 滚动条的样式
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// With the cart button hidden, loadUrl never uses type; it always builds the hot-sale
		// address.
		add_car.setVisibility(View.GONE);
		view.findViewById(R.id.tv_add_car).setVisibility(View.GONE); // 按钮上的字随按钮隐藏
		tv_more_title.setText(getActivity().getResources().getString(R.string.more_remai));
		
		// Must follow the title bar lookup, because themeChange sets that bar's background.
		themeChange();
		return view;
	}
	@Override
	public void onClick(View v) {	
		// Goes back only within the WebView's history; when there is no earlier page, nothing
		// happens.
		if (v == iv_more_back) {
			if (webView.canGoBack()) {
			webView.goBack();
			}
		
		}else if(v == add_car){
			type=2;
			initData();
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.e("+++++++++", "++++++++++++");
		// Reloads on every resume, and since the cache is off, the page is fetched again each
		// time.
		initData();
	}
	private  void initData(){
		// Closed again in onPageFinished when the load completes.
		showProgress();
		webView.setWebChromeClient(new MyWebChromeClient(getActivity()));
		// 设置Web视图
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only links whose host matches the hot-sale address stay in the WebView; every
				// other link is handed to an external app, and true tells the WebView not to load
				// it itself.
				if (isAppHost(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// If no app accepts the link, it is logged and the page does not change.
						Log.e("RemaiFragment", "no handler for " + url);
					}
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgress();
				// The back arrow shows only while the WebView has history.
				if (webView.canGoBack()) {  			
					iv_more_back.setVisibility(View.VISIBLE);
				}else {
					iv_more_back.setVisibility(View.INVISIBLE);
				}
			}
		});
	  loadUrl();
	}
	private boolean isAppHost(String link) {
		// A link without a host, such as tel:123, yields null and is treated as external.
		String host = Uri.parse(link).getHost();
		if (host == null) {
			return false;
		}
		return host.equalsIgnoreCase(Uri.parse(Interfaces.tuangouremai).getHost());
	}
	public void loadUrl(){
		
		token = saveInfoService.getData("token");
		// A missing token becomes an empty string, so the parameter is still present but empty.
		if (StringUtils.isEmpty(token)) {
			token = "";
		}
		// With token abc this gives tuangouremai + appKey + "&type=0&token=abc&s=221".
		url = Interfaces.tuangouremai+ Interfaces.appKey+"&type="+0+"&token="+token+"&s=221";
		webView.loadUrl(url);
	}
	
	/**
	 * Its methods write the enclosing fragment's fields; the worker thread and the handler later
	 * read those same fields.
	 */
	public class JsInterface {
		private Context mcontext;
		private int flag;

		public JsInterface(Context context, int type) {
			mcontext = context;
			this.flag = type;
		}

		@JavascriptInterface
		public void callpd02(String proid, String sprice1) {// 默认
			// Each call replaces the shared request fields; this two-argument form fixes jid to
			// "0".
			postdata = "appkey=" + Interfaces.appKey + "&id=" + proid;
			pid = proid;
			hprice = sprice1;
			jid="0";		
			sendHandlerMessage(MSG_PROGRESS_SHOW); // JS 桥线程上调用：加载框交给主线程显示
			 new Thread(new Runnable() {				
					@Override
					public void run() {
						// The POST blocks, so it runs on a new thread; the parsed result chooses
						// the handler code.
						String data = getDateFromHttp.obtainDataForPost(Interfaces.URL_PDCDETAIL, postdata);	
						if (!TextUtils.isEmpty(data)) {
							pdcDetailBean=ParseData.parsePdcDetail(data);
							if (pdcDetailBean!=null) {
								// A returns value of "0" means a toast with the server message
								// plus dismissal; any other value leads to the purchase screen.
								if (pdcDetailBean.getReturns().equals("0")) {
									// Posted to the handler so the toast is shown on the main
									// thread, ahead of the dismiss message queued next.
									tuangouramaiHandler.post(new Runnable() {
										@Override
										public void run() {
											ToastUtil.showToast(pdcDetailBean.getMessage(),mcontext);
										}
									});
									sendHandlerMessage(MSG_PROGRESS_DISMISS);
								}else {
									sendHandlerMessage(MSG_ADDDATA_PDCDETAIL);
								}
							} else {
								// An unparseable reply, like an empty reply, just closes the
								// dialog.
								sendHandlerMessage(MSG_PROGRESS_DISMISS);
							}
						} else {
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						}
						
					}
				}).start();
			
		}

		@JavascriptInterface
		public void callpd02(String proid, String sprice1, String nickname) {// 团购车
																			// proid:商品ID
																			// sprice1:商品售价
																			// nickname:团购队长名称
			postdata = "appkey=" + Interfaces.appKey + "&id=" + proid;
			pid = proid;
			hprice = sprice1;	
			jid=nickname;
			Log.e("jid", nickname);
			sendHandlerMessage(MSG_PROGRESS_SHOW); // JS 桥线程上调用：加载框交给主线程显示
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String data = getDateFromHttp.obtainDataForPost(Interfaces.URL_PDCDETAIL, postdata);	
					if (!TextUtils.isEmpty(data)) {
						pdcDetailBean=ParseData.parsePdcDetail(data);
						if (pdcDetailBean!=null) {
							if (pdcDetailBean.getReturns().equals("0")) {
								tuangouramaiHandler.post(new Runnable() {
									@Override
									public void run() {
										ToastUtil.showToast(pdcDetailBean.getMessage(),mcontext);
									}
								});
								sendHandlerMessage(MSG_PROGRESS_DISMISS);
							}else {
								sendHandlerMessage(MSG_ADDDATA_PDCDETAIL);
							}
						} else {
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}					
				}
			}).start();	

		}
	}
	@Override
	public void themeChange() {
		

		super.themeChange();
		// Applies the shared themeColor to the title bar.
		relativeLayout_more_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * Created without a Looper while the fragment is constructed, so messages are handled on that
	 * thread's queue.
	 */
	private Handler tuangouramaiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) { // 已离开界面（Fragment 已脱离 Activity）
				return;
			}
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				 showProgress();				
				break;
			case MSG_PROGRESS_DISMISS:
				 dismissProgress();				
				break;
			case MSG_ADDDATA_PDCDETAIL:		
				dismissProgress();
				 Intent intent = new Intent();  
				 pdcDetailBean.getList_buffItems();
				 // Sends the parsed list, the product id and the last bridge call's jid and
				 // hprice; this fragment fixes type to "0" and to to "2".
				 intent.putExtra("list_buff", (Serializable) pdcDetailBean.getList2());    	
				 intent.putExtra("id", pdcDetailBean.getId());   	
				 intent.putExtra("jid", jid);
				 intent.putExtra("from", "productdetail");   	
				 intent.putExtra("hprice", hprice);   	
				 intent.putExtra("type", "0");
				 intent.putExtra("to", "2");
				 intent.setClass(getActivity(), BuyActivity.class);  
				 getActivity().startActivity(intent); 	
	
			    break;
			}
		}
	};
	private void sendHandlerMessage(int msg) {
		// Only the code travels in the message; the data comes from the shared fields.
		Message addTuanGouRamai = tuangouramaiHandler.obtainMessage();
		addTuanGouRamai.what = msg;
		tuangouramaiHandler.sendMessage(addTuanGouRamai);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.e("------------", "---------");
		// Hiding triggers a full reload; becoming visible clears the stored "moretype" value.
		if(hidden){
			initData();
		}else{
			saveInfoService.saveData("moretype", "");
		}
	}

}
