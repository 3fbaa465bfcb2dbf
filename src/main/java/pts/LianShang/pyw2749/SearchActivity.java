/*
 * Runs a keyword search for products, shops or news and shows the results in one list. A tab (or
 * the "type" extra at start) sets sType. The search button encodes the keyword into a form body
 * and schedules a SearchListTask on a new Timer thread. That task posts the form, parses the reply
 * into the matching bean field and posts message codes to searchHandler. The handler runs on the
 * main thread, where it drives the progress dialog and swaps the list adapter. A tap on a row
 * opens the detail screen for whichever adapter the list is showing.
 */
package pts.LianShang.pyw2749;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.NewsTypeListSecAdapter;
import pts.LianShang.adapter.ProductListAdapter;
import pts.LianShang.adapter.ShopListAdapter;
import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.NewsListBean;
import pts.LianShang.data.NewsListItemBean;
import pts.LianShang.data.PdcListBean;
import pts.LianShang.data.PdcListItemBean;
import pts.LianShang.data.ShopListBean;
import pts.LianShang.data.ShopListItemBean;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Message codes posted by SearchListTask to searchHandler; each search type has its own
	 * success code and its own failure code, plus two shared progress codes.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_PDCLIST = 3;
	private static final int MSG_ADDDATA_NEWSLIST = 4;
	private static final int MSG_ADDDATA_SHOPLIST = 5;
	private static final int MSG_SEARCHFAIL_PDC = 6;
	private static final int MSG_SEARCHFAIL_NEWS = 7;
	private static final int MSG_SEARCHFAIL_SHOP = 8;

	/**
	 * Values used both for the "type" extra and for sType; 1 to 3 also choose the branch in
	 * onClick and in SearchListTask.
	 */
	public static final int TYPE_SEARCH_ALL = 0;
	public static final int TYPE_SEARCH_PRODUCE = 1;
	public static final int TYPE_SEARCH_SHOP = 2;
	public static final int TYPE_SEARCH_NEWS = 3;

	private Button btn_search, btn_product, btn_shop, btn_news;
	private ImageView image_back;
	private LinearLayout linear_btns;
	private ListView listView;
	private RelativeLayout relative_title;
	private EditText edit_search;

	private MyHttp getDateFromHttp;
	/**
	 * Written by SearchListTask on its worker thread before it posts the success code; read only
	 * by searchHandler afterwards on the main thread.
	 */
	private PdcListBean pdcListBean;
	private NewsListBean newsListBean;
	private ShopListBean shopListBean;
	/**
	 * Form bodies built in onClick when search is pressed and read by SearchListTask when it runs.
	 */
	private String postdata_pdc, postdata_news, postdata_shop;
	private Timer timer;
	private ProductListAdapter productListAdapter;
	private NewsTypeListSecAdapter newsTypeListSecAdapter;
	private ShopListAdapter shopListAdapter;

	/**
	 * Comes from the launching intent; only TYPE_SEARCH_ALL keeps the tab bar visible, so the
	 * other values lock the screen to one search kind.
	 */
	private int type = 0;
	/**
	 * The search kind the search button will run; it stays 0, and search then builds no request,
	 * only when the "type" extra matches none of the switch cases below.
	 */
	private int sType = 0;
	/**
	 * Category filter for product searches; -1 means no filter, so no tid field is sent.
	 */
	private int typeId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// 保存activity
		ActivityManager.getInstance().addActivity(this);

		getDateFromHttp = new MyHttp(this);

		relative_title = (RelativeLayout) findViewById(R.id.relative_search_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		edit_search = (EditText) findViewById(R.id.edit_search);
		listView = (ListView) findViewById(R.id.listview_search_result);
		listView.setOnItemClickListener(this);

		linear_btns = (LinearLayout) findViewById(R.id.linear_btns);
		btn_product = (Button) findViewById(R.id.btn_search_1);
		btn_shop = (Button) findViewById(R.id.btn_search_2);
		btn_news = (Button) findViewById(R.id.btn_search_3);
		btn_product.setOnClickListener(this);
		btn_news.setOnClickListener(this);
		btn_shop.setOnClickListener(this);

		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);

		// 主题改变
		themeChange();

		// 根据传过来的类型判断进行什么搜索
		type = getIntent().getIntExtra("type", TYPE_SEARCH_ALL);
		// Each case calls onClick on a tab button, which highlights that tab and sets sType as if
		// the user had tapped it. For example, type 2 hides the tabs and selects the shop search.
		switch (type) {
		case TYPE_SEARCH_ALL:
			linear_btns.setVisibility(View.VISIBLE);
			onClick(btn_product);
			break;
		case TYPE_SEARCH_PRODUCE:
			linear_btns.setVisibility(View.GONE);
			onClick(btn_product);
			// It is read after the tab is chosen, which is fine because typeId is used only when
			// the search button is pressed.
			typeId = getIntent().getIntExtra("typeid", -1);
			break;
		case TYPE_SEARCH_SHOP:
			linear_btns.setVisibility(View.GONE);
			onClick(btn_shop);
			break;
		case TYPE_SEARCH_NEWS:
			linear_btns.setVisibility(View.GONE);
			onClick(btn_news);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_search:
			// 检查输入是否为空
			String info = Uri.encode(edit_search.getText().toString()); // 编码后放进表单
			// The check runs on the encoded text. Empty input stays empty and shows the toast, but
			// a single space encodes to "%20" and is still searched.
			if (!TextUtils.isEmpty(info)) {
				// 搜索
				timer = new Timer();
				// Each search gets a new Timer, and so its own thread. A delay of 0 starts the
				// task at once off the main thread, where the network call can block.
				switch (sType) {
				case TYPE_SEARCH_PRODUCE:
					// Example: keyword "a b" with typeId 5 gives
					// "appkey=<key>&keyword=a%20b&tid=5"; the encoding also turns "&" into %26, so
					// a keyword cannot add form fields.
					if (typeId == -1) {
						postdata_pdc = "appkey=" + Interfaces.appKey
								+ "&keyword=" + info;
					} else {
						postdata_pdc = "appkey=" + Interfaces.appKey
								+ "&keyword=" + info + "&tid="
								+ typeId;
					}
					timer.schedule(new SearchListTask(TYPE_SEARCH_PRODUCE), 0);
					break;
				case TYPE_SEARCH_SHOP:
					postdata_shop = "appkey=" + Interfaces.appKey
							+ "&keyword=" + info;
					timer.schedule(new SearchListTask(TYPE_SEARCH_SHOP), 0);
					break;
				case TYPE_SEARCH_NEWS:
					postdata_news = "appkey=" + Interfaces.appKey
							+ "&keyword=" + info;
					timer.schedule(new SearchListTask(TYPE_SEARCH_NEWS), 0);
					break;
				default:
					break;
				}
				// 收起软键盘
				View focusedView = getCurrentFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
				}
			} else {
				ToastUtil.showToast("请输入搜索内容", this);
			}
			break;
		case R.id.btn_search_1:
			changeBtnState(v);
			// Switching tabs changes only what the next search will run. The list keeps the old
			// results and adapter until a new search replaces them.
			sType = TYPE_SEARCH_PRODUCE;
			break;
		case R.id.btn_search_2:
			changeBtnState(v);
			sType = TYPE_SEARCH_SHOP;
			break;
		case R.id.btn_search_3:
			changeBtnState(v);
			sType = TYPE_SEARCH_NEWS;
			break;
		default:
			break;
		}
	}

	/**
	 * 按钮状态改变
	 * 
	 * @param v
	 */
	public void changeBtnState(View v) {
		// Walks only the direct Button children of the tab bar. The clicked one gets white text on
		// the theme colour and the others get grey text on white, so exactly one tab looks
		// selected.
		for (int i = 0; i < linear_btns.getChildCount(); i++) {
			View view = linear_btns.getChildAt(i);
			if (view instanceof Button) {
				if (view.equals(v)) {
					((Button) view).setTextColor(Color.WHITE);
					((Button) view).setBackgroundColor(Color
							.parseColor(themeColor));
				} else {
					((Button) view).setTextColor(Color.parseColor("#888888"));
					((Button) view).setBackgroundColor(Color.WHITE);
				}
			}
		}
	}

	/**
	 * Must run after onCreate has looked up the title bar, search button and tab bar, since it
	 * dereferences all three; themeColor is an inherited field.
	 */
	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_search.setBackgroundColor(Color.parseColor(themeColor));
		linear_btns.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so it
	 * binds to the main looper and every view change below runs on the UI thread.
	 */
	private Handler searchHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			// The progress dialog is closed before the list is refilled from the bean that the
			// worker stored just before posting this code.
			case MSG_ADDDATA_PDCLIST:
				dismissProgress();
				// 搜索成功，给listview设置数据
				if (productListAdapter == null) {
					productListAdapter = new ProductListAdapter(
							SearchActivity.this, pdcListBean.getList());
				} else {
					productListAdapter = new ProductListAdapter(SearchActivity.this, pdcListBean.getList());
				}
				listView.setAdapter(productListAdapter);
				break;
			case MSG_ADDDATA_NEWSLIST:
				dismissProgress();
				// 搜索成功，给listview设置数据
				if (newsTypeListSecAdapter == null) {
					newsTypeListSecAdapter = new NewsTypeListSecAdapter(
							SearchActivity.this, newsListBean.getList());
				} else {
					newsTypeListSecAdapter = new NewsTypeListSecAdapter(SearchActivity.this, newsListBean.getList());
				}
				listView.setAdapter(newsTypeListSecAdapter);
				break;
			case MSG_ADDDATA_SHOPLIST:
				dismissProgress();
				// 搜索成功，给listview设置数据
				if (shopListAdapter == null) {
					shopListAdapter = new ShopListAdapter(SearchActivity.this,
							shopListBean.getList());
				} else {
					// The shop list reuses its adapter through updata once one exists, while the
					// product and news branches above build a fresh adapter each time.
					shopListAdapter.updata(shopListBean.getList());
				}
				listView.setAdapter(shopListAdapter);
				break;
			// The progress dialog was already closed by the dismiss code that the worker posts
			// just before this one. Passing null empties the list so stale results do not stay on
			// screen.
			case MSG_SEARCHFAIL_PDC:
				// 搜索失败
				if (productListAdapter == null) {
					productListAdapter = new ProductListAdapter(
							SearchActivity.this, null);
				} else {
					productListAdapter.updata(null);
				}
				listView.setAdapter(productListAdapter);
				break;
			case MSG_SEARCHFAIL_NEWS:
				// 搜索失败
				if (newsTypeListSecAdapter == null) {
					newsTypeListSecAdapter = new NewsTypeListSecAdapter(
							SearchActivity.this, null);
				} else {
					newsTypeListSecAdapter.updata(null);
				}
				listView.setAdapter(newsTypeListSecAdapter);
				break;
			case MSG_SEARCHFAIL_SHOP:
				// 搜索失败
				if (shopListAdapter == null) {
					shopListAdapter = new ShopListAdapter(SearchActivity.this,
							null);
				} else {
					shopListAdapter.updata(null);
				}
				listView.setAdapter(shopListAdapter);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Takes a pooled Message and queues it on the main thread. Messages arrive in the order they
	 * were sent, so a dismiss posted before a failure code is handled first.
	 */
	private void sendHandlerMessage(int what) {
		Message msg = searchHandler.obtainMessage();
		msg.what = what;
		searchHandler.sendMessage(msg);
	}

	/***
	 * 搜索搜索向服务器请求数据
	 * 
	 */
	class SearchListTask extends TimerTask {
		/**
		 * Fixed when the task is created, so a tab change while the request is running does not
		 * change which branch or bean this run uses.
		 */
		int searchType = TYPE_SEARCH_ALL;

		public SearchListTask(int which) {
			searchType = which;
		}

		@Override
		public void run() {
			// Gives the timer thread a Looper, because ToastUtil.showToast is called from this
			// thread further down.
			Looper.prepare();
			// 显示提示框
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (searchType) {
			case TYPE_SEARCH_PRODUCE:
				// 请求服务器数据
				String content_pdc = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_PDCLIST, postdata_pdc);
				if (!TextUtils.isEmpty(content_pdc)) {
					// 解析内容list
					pdcListBean = ParseData.parsePdcList(content_pdc);
					if (pdcListBean != null) {
						// A returns value of "0" marks a refusal from the server. Its message is
						// shown as a toast, and the list is then cleared.
						if (pdcListBean.getReturns().equals("0")) {
							// 请求失败信息
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							ToastUtil.showToast(pdcListBean.getMessage(),
									SearchActivity.this);
							// 清空数据
							sendHandlerMessage(MSG_SEARCHFAIL_PDC);
						} else {
							// 成功，解析数据
							sendHandlerMessage(MSG_ADDDATA_PDCLIST);
							// The success code is already queued, so the list is filled even when
							// both count and rows are "0"; the toast only tells the user that
							// nothing matched.
							String count = pdcListBean.getCount();
							String row = pdcListBean.getRows();
							// 判断是否有结果
							if (count.equals("0") && row.equals("0")) {
								ToastUtil.showToast("没有搜索到符合条件的商品",
										SearchActivity.this);
							}
						}
					} else {
						// 请求失败
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
						// 清空数据
						sendHandlerMessage(MSG_SEARCHFAIL_PDC);
					}
				} else {
					// 请求失败
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					// 清空数据
					sendHandlerMessage(MSG_SEARCHFAIL_PDC);
				}
				break;
			case TYPE_SEARCH_SHOP:
				// 请求服务器数据
				String content_shop = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_SHOPLIST, postdata_shop);
				if (!TextUtils.isEmpty(content_shop)) {
					// 解析内容list
					shopListBean = ParseData.parseShopList(content_shop);
					if (shopListBean != null) {
						// Shop replies are judged by count rather than returns, and a count of "0"
						// clears the list without a toast.
						if (shopListBean.getCount().equals("0")) {
							// 请求失败信息
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							// 清空数据
							sendHandlerMessage(MSG_SEARCHFAIL_SHOP);
						} else {
							// 成功，解析数据
							sendHandlerMessage(MSG_ADDDATA_SHOPLIST);
							String count = shopListBean.getCount();
							String row = shopListBean.getRows();
							// 判断是否有结果
							if (count.equals("0") && row.equals("0")) {
								ToastUtil.showToast("没有搜索到符合条件的商家",
										SearchActivity.this);
							}
						}
					} else {
						// 请求失败
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
						// 清空数据
						sendHandlerMessage(MSG_SEARCHFAIL_SHOP);
					}
				} else {
					// 请求失败
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					// 清空数据
					sendHandlerMessage(MSG_SEARCHFAIL_SHOP);
				}
				break;
			case TYPE_SEARCH_NEWS:
				// 请求服务器数据
				String content_news = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_NEWS_LIST, postdata_news);
				if (!TextUtils.isEmpty(content_news)) {
					// 解析内容list
					newsListBean = ParseData.parseNewsList(content_news);
					if (newsListBean != null) {
						if (newsListBean.getReturns().equals("0")) {
							// 请求失败信息
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							ToastUtil.showToast(newsListBean.getMessage(),
									SearchActivity.this);
							// 清空数据
							sendHandlerMessage(MSG_SEARCHFAIL_NEWS);
						} else {
							// 成功，解析数据
							sendHandlerMessage(MSG_ADDDATA_NEWSLIST);
							String count = newsListBean.getCount();
							String row = newsListBean.getRows();
							// 判断是否有结果
							if (count.equals("0") && row.equals("0")) {
								ToastUtil.showToast("没有搜索到符合条件的商品",
										SearchActivity.this);
							}
						}
					} else {
						// 请求失败
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
						// 清空数据
						sendHandlerMessage(MSG_SEARCHFAIL_NEWS);
					}
				} else {
					// 请求失败
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					// 清空数据
					sendHandlerMessage(MSG_SEARCHFAIL_NEWS);
				}
				break;
			default:
				break;
			}
			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}
	}

	/**
	 * 清内存，清图片内存
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the product adapter is released; the shop and news adapters are left as they are.
		if (productListAdapter != null) {
			productListAdapter.release();
		}
	}

	/**
	 * Matches the adapter by identity. Any adapter other than the product or shop one falls
	 * through to the news branch.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 照列表显示着的结果，不照后来点的标签
		switch (parent.getAdapter() == productListAdapter ? TYPE_SEARCH_PRODUCE
				: parent.getAdapter() == shopListAdapter ? TYPE_SEARCH_SHOP : TYPE_SEARCH_NEWS) {
		case TYPE_SEARCH_PRODUCE:
			// 跳转到商品详情
			Intent intent_prd = new Intent(SearchActivity.this,
					ProductDetailActivity.class);
			// The count check skips the tap when the list holds no items.
			if (productListAdapter != null && productListAdapter.getCount() > 0) {
				intent_prd.putExtra("id",
						((PdcListItemBean) productListAdapter.getItem(position))
								.getId());
				startActivity(intent_prd);
			}
			break;
		case TYPE_SEARCH_NEWS:
			// 跳转到资讯详情
			Intent intent_news = new Intent(SearchActivity.this,
					NewsDetailActivity.class);
			if (newsTypeListSecAdapter != null
					&& newsTypeListSecAdapter.getCount() > 0) {
				intent_news.putExtra("id",
						((NewsListItemBean) newsTypeListSecAdapter
								.getItem(position)).getId());
				startActivity(intent_news);
			}
			break;
		case TYPE_SEARCH_SHOP:
			// 跳转到商家详情
			Intent intent_shop = new Intent(SearchActivity.this,
					ShopDetailActivity.class);
			if (shopListAdapter != null && shopListAdapter.getCount() > 0) {
				intent_shop.putExtra("id",
						((ShopListItemBean) shopListAdapter.getItem(position))
								.getId());
				startActivity(intent_shop);
			}
			break;
		default:
			break;
		}
	}
}
