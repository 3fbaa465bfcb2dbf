/*
 * Shows a combined-search web page in a WebView beneath a theme-coloured title bar. init finds the
 * views, exposes JsInterface to page script as "demo" and loads the page. It also installs a
 * client that shows a progress indicator while a page loads and shows the back arrow only when the
 * WebView has history. The WebView is also published in a static field of UILApplication. Page
 * script calls callpd to open a product's detail screen. The "moretype" value is set to "-1" after
 * every finished page and cleared when the fragment is hidden.
 */
package pts.LianShang.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.UILApplication;
import pts.LianShang.data.Interfaces;
import pts.LianShang.pyw2749.ProductDetailActivity;
import pts.LianShang.pyw2749.R;

public class ZuhechaxunFragment extends BaseFragment {
	private String url;
	private WebView webView;
	private TextView tv_more_title;
	private RelativeLayout relativeLayout_more_title;
	private ImageView iv_more_back;
	private SaveInfoService saveInfoService;
	
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // The inflated view is kept in a field because init looks up its children from it,
		 // including when the fragment is shown again.
		 view = inflater.inflate(R.layout.fragment_more_zuhechaxun, null);
		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	/**
	 * 初始化
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void init(){
		saveInfoService = new SaveInfoService(getActivity());
		
		iv_more_back = (ImageView) view.findViewById(R.id.iv_more_back);
		relativeLayout_more_title = (RelativeLayout) view.findViewById(R.id.relativeLayout_more_title);
		tv_more_title = (TextView) view.findViewById(R.id.tv_more_title);
		webView = (WebView ) view.findViewById(R.id.zuhechaxun_web);
		// Page script reaches the methods of this object through window.demo, for example
		// demo.callpd("12").
		webView.addJavascriptInterface(new JsInterface (getActivity()), "demo");
		themeChange();
		tv_more_title.setText(getResources().getString(R.string.more_zuhechaxun));
		url= Interfaces.zuhechaxun + Interfaces.appKey +"&s=221";
		webView.setFocusable(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			// 在此回调方法里，可以通过shouldOverrideUrlLoading方法控制网页在当前WebView内部转跳，不跳到浏览器那边
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning the default result, false, lets the WebView load the link itself
				// instead of handing it to a browser.
				return super.shouldOverrideUrlLoading(view, url);
			}

			// 监听网页结束
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.e("url", url);
				dismissProgress();
				if (webView.canGoBack()) {
					iv_more_back.setVisibility(View.VISIBLE);
				} else {
					iv_more_back.setVisibility(View.INVISIBLE);
				}
				saveInfoService.saveData("moretype","-1");
				super.onPageFinished(view, url);
			};

			// 监听网页开始
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				showProgress();
				super.onPageStarted(view, url, favicon);
			};
		});
		
		// Publishing the WebView statically lets other code reach it; each call to init reassigns
		// this field.
		UILApplication.webView_1=webView;
		iv_more_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
	}
	

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// Showing the fragment again reruns the whole of init, which re-adds the script
			// interface and reloads the start URL.
			init();
		}
		else{	
			saveInfoService.saveData("moretype", "");
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relativeLayout_more_title.setBackgroundColor(Color.parseColor(themeColor));
	}
	
	/**
	 * Holds the activity context captured when init ran and uses it to start the detail activity.
	 */
	public class JsInterface {
		private Context mcontext;

		public JsInterface(Context context) {
			this.mcontext = context;
		}

		@JavascriptInterface
		public void callpd(String ids) {
			String id=ids;
			Log.e("URI", id+"  组合搜索");
			Intent intent = new Intent();
			intent.putExtra("id", id);
			intent.setClass(mcontext, ProductDetailActivity.class);
			mcontext.startActivity(intent);
		}
	}

}
