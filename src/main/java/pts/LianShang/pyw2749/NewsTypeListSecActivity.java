/*
 * Shows a pageable news list for one category, whose id and title arrive as Intent extras. Each
 * load runs as a NewsListTask on a Timer thread. It POSTs the shared postdata string, parses the
 * reply into newsListBean or newsListBean2, and posts a message code to pdclistHandler. The
 * handler runs on the main thread and either fills or replaces the adapter (first page) or appends
 * to it (later pages). Pulling down resets page to 0, and pulling up advances page until the
 * server's rows count is reached.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.NewsTypeListSecAdapter;
import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.NewsListBean;
import pts.LianShang.data.NewsListItemBean;
import pts.LianShang.widget.PullToRefreshView;

public class NewsTypeListSecActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	private RelativeLayout relative_title;

	private ImageView image_back, image_search;

	private TextView tv_title;

	private NewsListBean newsListBean;

	private NewsTypeListSecAdapter newsTypeListSecAdapter;

	private ListView listView;

	private Timer timer;

	private PullToRefreshView refreshView;

	private MyHttp getDateFromHttp;

	/**
	 * postdata is rebuilt from appKey, id and page before every task is scheduled, because the
	 * task reads it when it runs rather than taking it as an argument.
	 */
	private String postdata, id;

	/**
	 * Zero-based page index, where 0 is the first page and the upper bound comes from
	 * newsListBean.getRows().
	 */
	private int page = 0;

	private static final int MSG_PROGRESS_SHOW = 1;

	private static final int MSG_PROGRESS_DISMISS = 2;

	private static final int MSG_ADDDATA_NEWSLIST = 3;

	private static final int MSG_ADDMORE_NEWSLIST = 4;

	/**
	 * Holds only the latest page fetched by a load-more task, so the handler appends just that
	 * page and not the whole list.
	 */
	private NewsListBean newsListBean2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_typelist_sec);
		ActivityManager.getInstance().addActivity(this);
		initview();
	}

	private void initview() {
		getDateFromHttp = new MyHttp(this);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		id = intent.getStringExtra("id");
		relative_title = (RelativeLayout) findViewById(R.id.relative_news_typelist_sec_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		image_search = (ImageView) findViewById(R.id.image_search);
		image_search.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_news_typelist_sec_title);
		tv_title.setText(title);
		listView = (ListView) findViewById(R.id.listview_news_typelist_sec);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), false, true));
		refreshView = (PullToRefreshView) findViewById(R.id.refreshview);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		themeChange();
		postdata = "appkey=" + Interfaces.appKey + "&pid=" + id + "&page="
				+ page;
		timer = new Timer();
		// The first load starts 380 ms after setup instead of immediately, while pull-to-refresh
		// loads use a delay of 0.
		timer.schedule(new NewsListTask(1), 380);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.image_search:
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("type", SearchActivity.TYPE_SEARCH_NEWS);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (newsTypeListSecAdapter != null) {
			Intent intent = new Intent(this, NewsDetailActivity.class);
			intent.putExtra("id",
					((NewsListItemBean) newsTypeListSecAdapter.getItem(position))
							.getId());
			startActivity(intent);
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * type 1 loads page 0 and replaces the list, and type 2 loads the next page and appends it;
	 * any other value sends only MSG_PROGRESS_SHOW.
	 */
	private class NewsListTask extends TimerTask {

		private int type;

		public NewsListTask(int which) {
			this.type = which;
		}

		@Override
		public void run() {
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1: {
				String content = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_NEWS_LIST, postdata);
				if (!TextUtils.isEmpty(content)) {
					newsListBean = ParseData.parseNewsList(content);
					if (newsListBean != null) {
						// A returns value of "0" marks a failed request, so the server's message
						// is toasted and no list data is posted.
						if (newsListBean.getReturns().equals("0")) {
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							ToastUtil.showToast(newsListBean.getMessage(),
									NewsTypeListSecActivity.this);
						} else {
							sendHandlerMessage(MSG_ADDDATA_NEWSLIST);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			}
			case 2: {
				String content = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_NEWS_LIST, postdata);
				if (!TextUtils.isEmpty(content)) {
					newsListBean2 = ParseData.parseNewsList(content);
					// newsListBean is also pointed at the new page, so the next onFooterRefresh
					// reads the rows count from the most recent reply.
					newsListBean = newsListBean2;
					if (newsListBean2 != null) {
						if (newsListBean2.getReturns().equals("0")) {
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							ToastUtil.showToast(newsListBean2.getMessage(),
									NewsTypeListSecActivity.this);
						} else {
							sendHandlerMessage(MSG_ADDMORE_NEWSLIST);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			}
			default:
				break;
			}
			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}

	}

	/**
	 * Created during activity construction, so it is bound to the main thread's Looper and may
	 * touch views that the timer thread cannot.
	 */
	private Handler pdclistHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				// The header spinner is stopped on every failure path, since a failed refresh
				// would otherwise leave it showing.
				refreshView.onHeaderRefreshComplete();
				break;
			case MSG_ADDDATA_NEWSLIST:
				dismissProgress();
				refreshView.onHeaderRefreshComplete();
				// The adapter is built lazily on the first successful load; later header refreshes
				// hand it the fresh page-0 list through updata.
				if (newsTypeListSecAdapter == null) {
					newsTypeListSecAdapter = new NewsTypeListSecAdapter(
							NewsTypeListSecActivity.this,
							newsListBean.getList());
					listView.setAdapter(newsTypeListSecAdapter);
				} else {
					newsTypeListSecAdapter.updata(newsListBean.getList());
				}
				break;
			case MSG_ADDMORE_NEWSLIST:
				dismissProgress();
				// Empty pages are skipped. This message also does not complete the header refresh,
				// because load-more is started from the footer.
				if (newsListBean2 != null
						&& newsListBean2.getList().size() > 0)
					newsTypeListSecAdapter.addmore(newsListBean2.getList());
				break;
			}
		}
	};

	/**
	 * Reuses a pooled Message carrying only a what code; the data itself travels through the
	 * shared bean fields.
	 */
	private void sendHandlerMessage(int what) {
		Message msg = pdclistHandler.obtainMessage();
		msg.what = what;
		pdclistHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is null if no load ever succeeded, so release is only called once one
		// exists.
		if (newsTypeListSecAdapter != null) {
			newsTypeListSecAdapter.release();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets paging so that the next footer refresh continues from page 1 again.
		page = 0;
		postdata = "appkey=" + Interfaces.appKey + "&pid=" + id + "&page="
				+ page;
		timer = new Timer();
		timer.schedule(new NewsListTask(1), 0);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (newsListBean != null) {
			if (!TextUtils.isEmpty(newsListBean.getRows())) {
				page++;
				// rows is treated as a page count. For example, with rows "3" and page at 2, the
				// increment gives 3, which is greater than 2, so page returns to 2 and no request
				// is made.
				if (page > Integer.valueOf(newsListBean.getRows()) - 1) {
					page--;
					refreshView.onFooterRefreshComplete();
				} else {
					postdata = "appkey=" + Interfaces.appKey + "&pid=" + id
							+ "&page=" + page;
					timer = new Timer();
					timer.schedule(new NewsListTask(2), 0);
					// The footer spinner is closed right away, without waiting for the load; the
					// handler's progress dialog covers the actual fetch.
					refreshView.onFooterRefreshComplete();
				}
			} else {
				refreshView.onFooterRefreshComplete();
			}
		} else {
			refreshView.onFooterRefreshComplete();
		}
	}
}
