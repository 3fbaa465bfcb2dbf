/*
 * Shows a paged product list for the type id passed in the launching intent. The four sort buttons
 * each reset to page 0 and send a request with their own sort code. A TimerTask then posts the
 * form data on the timer's background thread, parses the reply into a shared bean field and sends
 * a message code to pdclistHandler, which updates the adapter on the main thread. The fields page,
 * sort and postdata hold the current query. Pulling the header reloads page 0; pulling the footer
 * appends the next page while pages remain.
 */
package pts.LianShang.pyw2749;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.ProductListAdapter;
import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcListBean;
import pts.LianShang.data.PdcListItemBean;
import pts.LianShang.util.StringUtils;
import pts.LianShang.widget.PullToRefreshView;

public class ProductListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Message codes sent from the timer thread to pdclistHandler; the handler switches on these
	 * values.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_PDCLIST = 3;
	private static final int MSG_ADDMORE_PDCLIST = 4;

	private TextView tv_title;
	private ImageView image_back, image_search;
	private Button btn_newest, btn_saleVal, btn_price, btn_moods;
	private PullToRefreshView refreshView;
	private ListView listView;
	private MyHttp getDateFromHttp;
	private ProductListAdapter productListAdapter;
	/**
	 * pdcListBean receives a full reload (task type 1) and pdcListBean2 an appended page (task
	 * type 2); the timer thread assigns each before it sends the message that reads it.
	 */
	private PdcListBean pdcListBean, pdcListBean2;
	private String id;
	private Timer timer;
	private RelativeLayout relative_title;
	private LinearLayout linear_btns;
	/**
	 * Zero-based page index, reset to 0 by every sort button and by the header refresh.
	 */
	private int page = 0;
	/**
	 * Sort code sent to the server: the first button sends 0, the second 1, the third 3 and the
	 * fourth 2.
	 */
	private int sort = 0;
	private String postdata;
	private ImageView go_car;

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		ActivityManager.getInstance().addActivity(this);
		initview();
	}

	private void initview() {
		
		getDateFromHttp = new MyHttp(this);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		id = intent.getStringExtra("id");

		relative_title = (RelativeLayout) findViewById(R.id.relative_product_list_title);
		tv_title = (TextView) findViewById(R.id.tv_product_list_title);
		tv_title.setText(title);

		go_car = (ImageView) findViewById(R.id.go_car);
		go_car.setOnClickListener(this);

		image_back = (ImageView) findViewById(R.id.image_back);
		image_search = (ImageView) findViewById(R.id.image_search);
		image_back.setOnClickListener(this);
		image_search.setOnClickListener(this);

		linear_btns = (LinearLayout) findViewById(R.id.linear_product_list_btns);
		btn_newest = (Button) findViewById(R.id.btn_product_list_1);
		btn_saleVal = (Button) findViewById(R.id.btn_product_list_2);
		btn_price = (Button) findViewById(R.id.btn_product_list_3);
		btn_moods = (Button) findViewById(R.id.btn_product_list_4);
		btn_newest.setOnClickListener(this);
		btn_saleVal.setOnClickListener(this);
		btn_price.setOnClickListener(this);
		btn_moods.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listview_product_list);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		refreshView = (PullToRefreshView) findViewById(R.id.refreshview);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		// themeChange colors relative_title and linear_btns, so it must run after both views are
		// found.
		themeChange();
		// Calls the click handler directly, which highlights the first button and loads page 0
		// with sort 0 as the initial list.
		onClick(btn_newest);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.go_car:
			// The cart needs a stored token; with an empty token the login screen opens instead.
			String token = new SaveInfoService(this).getData("token");
			if(StringUtils.isEmpty(token)){
				Intent intent=new Intent(ProductListActivity.this, ActivityLogin.class);
				startActivity(intent);
			}else {
				Intent intent=new Intent(ProductListActivity.this, MemberShoppingCartActivity.class);
				startActivity(intent);
			}
			break;
			
		case R.id.image_search:
			intent = new Intent(this, SearchActivity.class);
			intent.putExtra("type", SearchActivity.TYPE_SEARCH_PRODUCE);
			// id must be a numeric string, because Integer.valueOf throws on null or non-digit
			// text.
			intent.putExtra("typeid", Integer.valueOf(id));
			startActivity(intent);
			break;
		case R.id.btn_product_list_1:
			changeBtnState(btn_newest);
			page = 0;
			sort = 0;
			setGetDataType(page, 0);

			break;

		case R.id.btn_product_list_2:
			changeBtnState(btn_saleVal);
			page = 0;
			sort = 1;
			setGetDataType(page, 1);
			break;
		case R.id.btn_product_list_3:
			changeBtnState(btn_price);
			page = 0;
			sort = 3;
			setGetDataType(page, 3);
			break;
		case R.id.btn_product_list_4:
			changeBtnState(btn_moods);
			page = 0;
			sort = 2;
			setGetDataType(page, 2);
			break;
		default:
			break;
		}
	}

	/**
	 * The parameters shadow the fields, so callers pass the current page and sort. A new Timer
	 * with delay 0 runs a full-reload task on its own thread.
	 */
	private void setGetDataType(int page, int sort) {

		// Example: id "12", page 0, sort 1 gives "appkey=<key>&tid=12&page=0&sort=1".
		postdata = "appkey=" + Interfaces.appKey + "&tid=" + id + "&page="
				+ page + "&sort=" + sort;
		timer = new Timer();
		timer.schedule(new PdcListTask(1), 0);

	}

	/**
	 * 改变Button状态
	 * 
	 * @param v
	 */
	public void changeBtnState(View v) {

		// Only Button children are restyled: the chosen one gets white text on the theme color,
		// and the others get the inverse.
		for (int i = 0; i < linear_btns.getChildCount(); i++) {
			View view = linear_btns.getChildAt(i);
			if (view instanceof Button) {
				if (view.equals(v)) {
					((Button) view).setTextColor(Color.WHITE);
					((Button) view).setBackgroundColor(Color
							.parseColor(themeColor));

				} else {
					((Button) view).setTextColor(Color.parseColor(themeColor));
					((Button) view).setBackgroundColor(Color.WHITE);
				}
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter exists only after the first successful load, so taps before that are
		// ignored.
		if (productListAdapter != null) {
			Intent intent = new Intent(ProductListActivity.this,
					ProductDetailActivity.class);
			intent.putExtra("id", ((PdcListItemBean) productListAdapter
					.getItem(position)).getId());
			intent.putExtra("title", "");
			startActivity(intent);
		}

	}

	// Handler
	private Handler pdclistHandler = new Handler() {
		// The Handler was created on the main thread when the activity was built, so these cases
		// run on the UI thread even though the timer thread sends the messages.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;

			case MSG_PROGRESS_DISMISS:
				dismissProgress();

				// A failed load may have been started by a header pull, so the header animation
				// must stop here as well.
				refreshView.onHeaderRefreshComplete();
				break;
			case MSG_ADDDATA_PDCLIST:
				dismissProgress();
				refreshView.onHeaderRefreshComplete();
				// The first successful load creates the adapter. Later full loads (sort change,
				// header pull) replace its contents through updata instead.
				if (productListAdapter == null) {
					productListAdapter = new ProductListAdapter(
							ProductListActivity.this, pdcListBean.getList());
					listView.setAdapter(productListAdapter);
				} else {
					productListAdapter.updata(pdcListBean.getList());
				}

				break;

			case MSG_ADDMORE_PDCLIST:
				dismissProgress();
				// An empty or missing page appends nothing. The footer animation was already
				// stopped in onFooterRefresh.
				if (pdcListBean2 != null && pdcListBean2.getList().size() > 0) {
					productListAdapter.addmore(pdcListBean2.getList());
				}

			default:
				break;
			}
		}
	};

	public void themeChange() {

		super.themeChange();

		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		linear_btns.setBackgroundColor(Color.parseColor(themeColor));
	}

	private void sendHandlerMessage(int i) {
		// This is called from the timer thread; Handler.sendMessage hands the message to the main
		// thread's queue.
		Message msg = pdclistHandler.obtainMessage();
		msg.what = i;
		pdclistHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (productListAdapter != null) {
			productListAdapter.release();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (pdcListBean != null) {
			// getRows is treated as a page count. Example: rows "3" and page 1 gives page 2, which
			// is not above 2, so it loads. Page 2 becomes 3, which is above 2, so it is rolled
			// back and nothing is requested.
			if (!TextUtils.isEmpty(pdcListBean.getRows())) {
				page++;
				if (page > (Integer.valueOf(pdcListBean.getRows()) - 1)) {
					page--;
					refreshView.onFooterRefreshComplete();
				} else {
					postdata = "appkey=" + Interfaces.appKey + "&tid=" + id
							+ "&page=" + page + "&sort=" + sort;

					timer = new Timer();
					timer.schedule(new PdcListTask(2), 0);
					// The footer animation is stopped right after scheduling, not when the data
					// arrives.
					refreshView.onFooterRefreshComplete();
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
		// Keeps the current sort and reloads from the first page; the button highlight is
		// unchanged.
		page = 0;
		setGetDataType(page, sort);
	}

	/**
	 * type 1 replaces the list from pdcListBean, and type 2 appends from pdcListBean2.
	 */
	private class PdcListTask extends TimerTask {
		private int type = 0;

		public PdcListTask(int which) {
			type = which;
		}

		@Override
		public void run() {

			// Gives the timer thread a Looper, which Android requires before a Toast is created on
			// a thread. Each task runs on a fresh Timer thread, so prepare is called once per
			// thread.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1:
				String content = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_PDCLIST, postdata);
				if (!TextUtils.isEmpty(content)) {
					pdcListBean = ParseData.parsePdcList(content);
					if (pdcListBean != null) {
						// A returns value of "0" means failure: the server message is toasted and
						// the progress dismissed, without touching the list.
						if (pdcListBean.getReturns().equals("0")) {
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							ToastUtil.showToast(pdcListBean.getMessage(),
									ProductListActivity.this);
						} else {
							sendHandlerMessage(MSG_ADDDATA_PDCLIST);
						}

					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}

				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			case 2:
				String content3 = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_PDCLIST, postdata);
				if (!TextUtils.isEmpty(content3)) {
					pdcListBean2 = ParseData.parsePdcList(content3);
					if (pdcListBean2 != null) {
						if (pdcListBean2.getReturns().equals("0")) {
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							ToastUtil.showToast(pdcListBean2.getMessage(),
									ProductListActivity.this);
						} else {
							sendHandlerMessage(MSG_ADDMORE_PDCLIST);
						}

					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}

				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}

				break;
			default:
				break;
			}

			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}

	}

}
