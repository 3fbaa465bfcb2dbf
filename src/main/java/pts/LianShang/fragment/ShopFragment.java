/*
 * Shows a paged list of shops fetched by POSTing a query string to the shop-list endpoint, and
 * falls back to a locally cached copy when offline or when a refresh fails. Each fetch runs as a
 * ShopListTask on a new Timer thread. The task reads the shared postdata_shoplist and page fields
 * and posts its results to shopHandler. The handler creates or refills the adapter, appends
 * further pages, and writes or reads the cached raw response in database row 3. Callers must
 * rebuild postdata_shoplist (appkey, optional city, page, pid) before scheduling a task, because
 * the task only reads it.
 */
package pts.LianShang.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.ShopListAdapter;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Bean;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.OptionPartnerItemBean;
import pts.LianShang.data.ShopListBean;
import pts.LianShang.data.ShopListItemBean;
import pts.LianShang.database.DBAdapter;
import pts.LianShang.pyw2749.CityListActivity;
import pts.LianShang.pyw2749.MainActivity;
import pts.LianShang.pyw2749.R;
import pts.LianShang.pyw2749.SearchActivity;
import pts.LianShang.pyw2749.ShopDetailActivity;
import pts.LianShang.widget.MyListDiaLog;
import pts.LianShang.widget.PullToRefreshView;

/**
 * @描述 商家库界面
 */
public class ShopFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/** 显示进度 */
	private static final int MSG_PROGRESS_SHOW = 0X1;
	/** 进度消失 */
	private static final int MSG_PROGRESS_DISMISS = 0X2;
	/** 数据添加到适配器 */
	private static final int MSG_ADDATA_SHOPLIST = 0X3;
	/** 获取数据失败以后的处理 */
	private static final int MSG_GETDATA_FAIL = 0X4;
	/** 将列表信息保存到本地数据库 */
	private static final int MSG_SAVEDATA_NATIVE = 0X5;
	/** 从本地数据库读取列表数据 */
	private static final int MSG_READDATA_NATIVE = 0X6;
	/** 更新商家列表 */
	private static final int MSG_UPDATA_SHOPLIST = 0X7;
	/** 添加更多商家列表数据 */
	private static final int MSG_ADDMORE_SHOPLIST = 0X8;
	/** 数据库适配器 */
	private DBAdapter dbAdapter;
	/** 定时器 */
	private Timer timer;
	/** 下拉刷新&上拉加载更多 布局 */
	private PullToRefreshView refreshView;
	/** 搜索按钮 */
	private ImageView image_search;
	/** 赛选按钮 */
	private ImageView image_filter;
	/** 标题布局 */
	private RelativeLayout relative_shop_title;
	/** 地区按钮 */
	private Button btn_shop_area;
	/** 列表 */
	private ListView listView_shop;
	/** 列表适配器 */
	private ShopListAdapter shopListAdapter;
	/** 网络数据获取对象 */
	private MyHttp getDateFromHttp;
	/** 商家列表实体类 */
	private ShopListBean shopListBean, shopListBean2;
	/** 追加列表网络请求参数 */
	private String postdata_shoplist;
	/** 保存数据对象 */
	private SaveInfoService saveInFoService;
	/** 页码 */
	private int page = 0;
	/** 分类id */
	private String pid = "";
	/** 用户选定的城市id */
	private String cityNum, city, city_id = "2200";
	/** 商家库 字样 */
	private TextView main_shop;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating without a parent means the container's layout params are not applied. All
		// wiring happens later in init, once the activity exists.
		View view = inflater.inflate(R.layout.fragment_shop, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs here because it needs both getView() and getActivity().
		init();
	}

	/**
	 * @描述 初始化参数以及控件
	 */
	private void init() {
		main_shop = (TextView) getView().findViewById(R.id.main_shop);

		// The title comes from a static field on MainActivity when that field is non-empty,
		// otherwise from a string resource.
		if (!TextUtils.isEmpty(MainActivity.main_shop)) {
			main_shop.setText(MainActivity.main_shop);
		} else {
			main_shop.setText(getResources().getString(R.string.main_btns_3));
		}

		saveInFoService = new SaveInfoService(getActivity());
		getDateFromHttp = new MyHttp(getActivity());
		dbAdapter = new DBAdapter(getActivity());

		MainActivity activity = (MainActivity) getActivity();

		relative_shop_title = (RelativeLayout) getView().findViewById(R.id.relative_shop_title);

		listView_shop = (ListView) getView().findViewById(R.id.listview_shop);
		listView_shop.setOnItemClickListener(this);
		// The image loader stays active during a touch scroll and pauses only while the list is
		// flinging.
		listView_shop.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

		image_search = (ImageView) getView().findViewById(R.id.image_search);
		image_filter = (ImageView) getView().findViewById(R.id.image_filter);
		image_search.setOnClickListener(this);
		image_filter.setOnClickListener(this);

		btn_shop_area = (Button) getView().findViewById(R.id.btn_shop_area);
		// The button text doubles as a state flag: "全部" means no city filter, and several methods
		// compare against it to decide whether to add the city parameter.
		btn_shop_area.setText("全部");
		btn_shop_area.setOnClickListener(this);

		refreshView = (PullToRefreshView) getView().findViewById(R.id.refreshview);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		// This must come after relative_shop_title is found, because themeChange colours that
		// view.
		themeChange();

		// 请求网络数据
		postdata_shoplist = "appkey=" + Interfaces.appKey + "&page=" + page + "&pid=" + pid;
		ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Without an active or connecting network, the last cached list is shown instead of
		// fetching.
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			timer = new Timer();
			// Type 1 is a full refresh, and it starts after a 350 ms delay.
			timer.schedule(new ShopListTask(1), 350);
		} else {
			sendHandlerMessage(MSG_READDATA_NATIVE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A null adapter means no list has been loaded yet, so taps do nothing.
		if (shopListAdapter != null) {
			Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
			// Only the shop id is passed on, together with an empty title.
			intent.putExtra("id", ((ShopListItemBean) shopListAdapter.getItem(position)).getId());
			intent.putExtra("title", "");
			startActivity(intent);
		}
	}

	/**
	 * @描述 更换主题颜色
	 */
	@Override
	public void themeChange() {
		super.themeChange();
		// Color.parseColor throws IllegalArgumentException if themeColor is not a recognised
		// colour string.
		relative_shop_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_search:
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			intent.putExtra("type", SearchActivity.TYPE_SEARCH_SHOP);
			startActivity(intent);
			break;
		case R.id.btn_shop_area:
			Intent intent2 = new Intent(getActivity(), CityListActivity.class);
			// The request is started on the activity with code 301, so the result goes to the
			// activity's onActivityResult rather than to this fragment's.
			getActivity().startActivityForResult(intent2, 301);
			break;
		case R.id.image_filter:
			createTypeSelectDialog();
			break;
		}
	}

	/**
	 * @描述 显示商家库分类选择列表
	 */
	private void createTypeSelectDialog() {

		List<Bean> list = new ArrayList<Bean>();
		
		// Position 0 is the "show all" entry with an empty id, so dialog position i+1 maps to
		// option i of MainActivity.list_option_partner.
		list.add(new Bean("", "显示全部", "", ""));
		List<OptionPartnerItemBean> list_option_partner = MainActivity.list_option_partner;// 首页此时已带来的行业

		// When no categories are available, the method returns without showing a dialog.
		if (list_option_partner != null&&list_option_partner.size()>0) {
			String[] typedata = new String[list_option_partner.size()+1];
			typedata[0] = "显示全部";
			for (int i = 0; i < list_option_partner.size(); i++) {
				
				//添加到数组
				typedata[i+1] = list_option_partner.get(i).getTitle();
				
				String name = list_option_partner.get(i).getTitle();
				String id = list_option_partner.get(i).getId();
				String info = list_option_partner.get(i).getDigest();
				
				list.add(new Bean(id, name, info, ""));
			}
			myDiaLog(list);
		} else {
			return;
		}
		
		
	}

	/**
	 * @描述 弹出行业分类选择对话框
	 * @param list
	 *            数据源
	 */
	public void myDiaLog(final List<Bean> list) {

		final MyListDiaLog mDialog = new MyListDiaLog(getActivity(), list, "行业分类", 1);
		mDialog.show();
		mDialog.setClicklistener(new MyListDiaLog.ClickListenerInterface() {

			public void doClck(int ClickPositon) {
				// Choosing any entry resets paging to page 0 under the new pid.
				if (list.get(ClickPositon) != null) {
					
					
					//保存选择的pid
					if (ClickPositon == 0) {
						pid = "";
					}else {
						pid = list.get(ClickPositon).getId();
					}
					page = 0;
					// 请求网络数据
					if(btn_shop_area.getText().equals("全部")){
						postdata_shoplist = "appkey=" + Interfaces.appKey + "&page=" + page + "&pid=" + pid;
					}else{
						postdata_shoplist = "appkey=" + Interfaces.appKey + "&city=" + city_id + "&page=" + page + "&pid=" + pid;
					}
					ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
					// Without a network nothing is fetched, but the dialog still closes. The new
					// pid stays, so the next refresh uses it.
					if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
						timer = new Timer();
						// Type 2 clears the list on failure instead of falling back to the cache.
						timer.schedule(new ShopListTask(2), 0);
					}

					mDialog.dismiss();

				}

			}
		});
	}

	/**
	 * @描述 向Handler发送消息
	 * @param what
	 *            指定标志
	 */
	private void sendHandlerMessage(int what) {
		// obtainMessage takes a pooled Message. Sending is allowed from the timer threads, and
		// handling happens on the handler's own looper.
		Message msg = shopHandler.obtainMessage();
		msg.what = what;
		shopHandler.sendMessage(msg);
	}

	/**
	 * @描述 向Handler发送消息
	 * @param what
	 *            指定标志
	 * @param obj
	 *            发送数据
	 */
	private void sendHandlerMessage(int what, Object obj) {
		Message msg = shopHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		shopHandler.sendMessage(msg);
	}

	/**
	 * @描述 城市更改时 更新商家列表
	 * @param cityname
	 * @param cityid
	 */
	public void updataCity(String cityname, String cityid) {
		btn_shop_area.setText(cityname);
		//重置下拉分类
		page = 0;
		pid = "";
		// An id of "-1" or the name "全部" means all cities. In that case city_id keeps its previous
		// value, which is used only after another city is chosen.
		if (cityid.equals("-1") || cityname.equals("全部")) {
			postdata_shoplist = "appkey=" + Interfaces.appKey + "&page=" + page + "&pid=" + pid;
		} else {
			city_id = cityid;
			postdata_shoplist = "appkey=" + Interfaces.appKey + "&city=" + cityid + "&page=" + page + "&pid=" + pid;
		}
		// This path checks no connectivity, so when offline the type 2 task fails and the list is
		// cleared.
		timer = new Timer();
		timer.schedule(new ShopListTask(2), 0);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (shopListAdapter != null) {
			// The adapter is released only if one was ever created.
			shopListAdapter.release();
		}
	}

	/**
	 * @描述 数据加载Handler
	 */
	private Handler shopHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Once detached, only the cache write still runs, because it needs dbAdapter but no
			// activity.
			if (getActivity() == null && msg.what != MSG_SAVEDATA_NATIVE) { // 已离开界面（Fragment 已脱离 Activity）：取到的数据只存到本地
				return;
			}
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				// This ends the pull-down animation so the header does not stay in its refreshing
				// state.
				refreshView.onHeaderRefreshComplete();
				break;
			case MSG_ADDATA_SHOPLIST:
				// This replaces the first-page bean, and onFooterRefresh later reads its rows
				// value as the page count.
				shopListBean = (ShopListBean) msg.obj;
				dismissProgress();
				refreshView.onHeaderRefreshComplete();
				if (shopListAdapter == null) {
					shopListAdapter = new ShopListAdapter(getActivity(), shopListBean.getList());
					listView_shop.setAdapter(shopListAdapter);
				} else {
					shopListAdapter.updata(shopListBean.getList());
				}
				break;
			case MSG_GETDATA_FAIL:
				// When the failure message carries no object, shopListBean becomes null, and
				// pull-up loading stops until a load succeeds.
				shopListBean = (ShopListBean) msg.obj;
				dismissProgress();
				if (shopListAdapter == null) {
					// An adapter with a null list shows an empty list.
					shopListAdapter = new ShopListAdapter(getActivity(), null);
					listView_shop.setAdapter(shopListAdapter);
				} else {
					shopListAdapter.updata(null);
				}
				break;
			case MSG_SAVEDATA_NATIVE:
				dbAdapter.open();
				// Row id 3 holds the shop-list cache: an existing row is updated, otherwise a new
				// one is inserted. String concatenation turns the raw response into text.
				Cursor cursor = dbAdapter.select(3L);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						dbAdapter.update(msg.obj + "", 3L);
					} else {
						dbAdapter.insert(msg.obj + "");
					}
					cursor.close();
					dbAdapter.close();
				}
				break;
			case MSG_READDATA_NATIVE:
				dbAdapter.open();
				Cursor cursor2 = dbAdapter.select(3L);
				if (cursor2 != null) {
					if (cursor2.moveToFirst()) {

						// The cache stores the raw response text, so it goes through the same
						// parser as a network reply.
						String data = cursor2.getString(cursor2.getColumnIndex("content"));

						shopListBean = ParseData.parseShopList(data);
						if (shopListAdapter == null) {
							shopListAdapter = new ShopListAdapter(getActivity(), shopListBean.getList());
							listView_shop.setAdapter(shopListAdapter);
						} else {
							shopListAdapter.updata(shopListBean.getList());
						}
					}
					cursor2.close();
					dbAdapter.close();
				}
				break;
			case MSG_ADDMORE_SHOPLIST:
				// Extra pages go into shopListBean2, so the first-page bean and its rows count
				// stay intact.
				shopListBean2 = (ShopListBean) msg.obj;
				dismissProgress();
				// An empty page appends nothing.
				if (shopListBean2 != null && shopListBean2.getList().size() > 0) {
					shopListAdapter.addmore(shopListBean2.getList());
				}
				break;
			}
		};
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// Loading more needs a loaded first page with a non-empty rows value, otherwise the footer
		// just closes.
		if (shopListBean != null) {
			if (!TextUtils.isEmpty(shopListBean.getRows())) {
				page++;
				// Rows is treated as the total number of zero-based pages. With rows "3", pulls
				// load pages 1 and 2. The next pull makes page 3, which is greater than 2, so it
				// is rolled back to 2 and nothing is fetched.
				if (page > Integer.parseInt(shopListBean.getRows()) - 1) {
					refreshView.onFooterRefreshComplete();
					page--;
					return;
				} else {
					if(btn_shop_area.getText().toString().trim().equals("全部")){
						postdata_shoplist = "appkey=" + Interfaces.appKey + "&page=" + page + "&pid=" + pid;
					}else{
						postdata_shoplist = "appkey=" + Interfaces.appKey + "&city=" + city_id + "&page=" + page + "&pid=" + pid;
					}
					ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
					if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
						timer = new Timer();
						timer.schedule(new ShopListTask(3), 0);
						// The footer is closed right away instead of when the page arrives.
						refreshView.onFooterRefreshComplete();
					} else {
						page--; // 没有网络：这一页没加载，页码退回
						refreshView.onFooterRefreshComplete();
					}
				}
			} else {
				refreshView.onFooterRefreshComplete();
			}
		} else {
			refreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView pullToRefreshView) {
		// A pull-down always restarts from page 0 but keeps the current city and category.
		page = 0;
		if(btn_shop_area.getText().equals("全部")){
			postdata_shoplist = "appkey=" + Interfaces.appKey + "&page=" + page + "&pid=" + pid;
		}else{
			postdata_shoplist = "appkey=" + Interfaces.appKey + "&city=" + city_id + "&page=" + page + "&pid=" + pid;
		}
		ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			timer = new Timer();
			timer.schedule(new ShopListTask(1), 0);
		} else {
			// When offline, the cached list is shown and the header is closed here, because no
			// task will send MSG_PROGRESS_DISMISS.
			sendHandlerMessage(MSG_READDATA_NATIVE);
			refreshView.onHeaderRefreshComplete();
		}
	}

	/** 商家列表获取任务 */
	private class ShopListTask extends TimerTask {
		/**
		 * 1 means refresh, 2 means city or category change, and 3 means load more. Each value
		 * picks a different failure path in run.
		 */
		private int type = 0;

		/**
		 * @param which
		 *            任务标志 1：刷新 2：地区或行业分类选择 3：上拉加载更多
		 * 
		 */
		public ShopListTask(int which) {
			super();
			this.type = which;
		}

		@Override
		public void run() {
			/**
			 * 此处必须加此代码，否则该类中TimerTask工作线程需要创建Handler
			 * 但创建时报错：Can't create handler inside thread that has not
			 * called Looper.prepare
			 */
			Looper.prepare();
			// Progress is shown first, and every branch below posts a message that dismisses it.
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1:
				// 刷新
				String data = getDateFromHttp.obtainDataForPost(Interfaces.URL_SHOPLIST, postdata_shoplist);
				if (!TextUtils.isEmpty(data)) {
					ShopListBean shopListBean = ParseData.parseShopList(data); // 本次请求的结果随消息交给主线程，不经共用字段
					if (shopListBean != null) {
						// A returns value of "0" counts as an error: the server message is shown
						// and the cached list is displayed instead.
						if (shopListBean.getReturns().equals("0")) {
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							ToastUtil.showToast(shopListBean.getMessage(), getActivity());
							sendHandlerMessage(MSG_READDATA_NATIVE);
						} else {
							// Only a successful refresh updates the cache, and the write happens
							// even if the fragment has been detached meanwhile.
							sendHandlerMessage(MSG_ADDATA_SHOPLIST, shopListBean);
							sendHandlerMessage(MSG_SAVEDATA_NATIVE, data);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
						sendHandlerMessage(MSG_READDATA_NATIVE);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					sendHandlerMessage(MSG_READDATA_NATIVE);
				}
				break;
			case 2:
				// 地区下拉列表选择或者行业分类选中
				data = getDateFromHttp.obtainDataForPost(Interfaces.URL_SHOPLIST, postdata_shoplist);
				if (!TextUtils.isEmpty(data)) {
					ShopListBean shopListBean = ParseData.parseShopList(data);
					if (shopListBean != null) {
						// For a city or category change, a server error leaves the list showing
						// whatever the failing bean holds, not the cache.
						if (shopListBean.getReturns().equals("0")) {
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							ToastUtil.showToast(shopListBean.getMessage(), getActivity());
							sendHandlerMessage(MSG_GETDATA_FAIL, shopListBean);
						} else {
							sendHandlerMessage(MSG_ADDATA_SHOPLIST, shopListBean);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
						// With no object attached, the handler sets shopListBean to null and
						// clears the list.
						sendHandlerMessage(MSG_GETDATA_FAIL);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					sendHandlerMessage(MSG_GETDATA_FAIL);
				}
				break;
			case 3:
				// 上拉加载更多
				data = getDateFromHttp.obtainDataForPost(Interfaces.URL_SHOPLIST, postdata_shoplist);
				if (!TextUtils.isEmpty(data)) {
					ShopListBean shopListBean2 = ParseData.parseShopList(data); // 本次加载的一页随消息交给主线程
					if (shopListBean2 != null) {
						if (shopListBean2.getReturns().equals("0")) {
							// Rolling the page back means the next pull-up asks for the same page
							// again.
							page--; // 这一页没取到，页码退回
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							ToastUtil.showToast(shopListBean2.getMessage(), getActivity());
						} else {
							// Successful pages are appended to the current list rather than
							// replacing it.
							sendHandlerMessage(MSG_ADDMORE_SHOPLIST, shopListBean2);
						}
					} else {
						// A parse failure also rolls back the page, so a retry requests the same
						// page.
						page--;
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					page--;
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			}
			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}
	}
}
