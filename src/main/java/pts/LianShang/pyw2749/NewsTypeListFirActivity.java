/*
 * Shows a list of news categories and lets the user drill down through them. When started with a
 * non-empty "subtypelist" extra, it shows that list at once under the given title; otherwise
 * TypeListTask fetches the top-level news types on a Timer thread after 400 ms, and typeHandler
 * installs them on the main thread. Clicking a category that has sub-categories reopens this
 * activity with that category's child list, so nesting can go to any depth; a leaf opens
 * NewsTypeListSecActivity with its name and id.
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

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.NewsTypeListFirAdapter;
import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.NewsTypeItemBean;

/**
 * 新闻类别列表
 */
public class NewsTypeListFirActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private RelativeLayout relative_title;
	private ImageView image_back;
	private ImageView image_search;
	private TextView tv_title;
	private Timer timer;

	private ListView listView;
	private NewsTypeListFirAdapter newsTypeListFirAdapter;

	private MyHttp getDateFromHttp;
	private String postdata_typelist;

	/**
	 * Filled by the timer thread before MSG_ADDDATA_TYPELIST is sent; the handler reads it on the
	 * main thread.
	 */
	private ArrayList<NewsTypeItemBean> list_newsType;

	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_TYPELIST = 3;

	private Handler typeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;

			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;

			case MSG_ADDDATA_TYPELIST:
				dismissProgress();
				newsTypeListFirAdapter = new NewsTypeListFirAdapter(
						NewsTypeListFirActivity.this, list_newsType);
				listView.setAdapter(newsTypeListFirAdapter);
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_typelist_fir);

		ActivityManager.getInstance().addActivity(this);
		getDateFromHttp = new MyHttp(NewsTypeListFirActivity.this);

		relative_title = (RelativeLayout) findViewById(R.id.relative_news_typelist_fir_title);
		tv_title = (TextView) findViewById(R.id.tv_news_typelist_fir_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		image_search = (ImageView) findViewById(R.id.image_search);
		image_search.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listview_news_typelist_fir);
		listView.setOnItemClickListener(this);

		themeChange();

		Intent intent = getIntent();
		// 判断Intent是否带有list，进行相应的处理
		ArrayList<NewsTypeItemBean> list = intent
				.getParcelableArrayListExtra("subtypelist");
		// A null or empty extra means this is the top-level screen, so the title view keeps
		// whatever text it had and the list comes from the server.
		if (list != null && list.size() > 0) {
			tv_title.setText(intent.getStringExtra("title"));
			newsTypeListFirAdapter = new NewsTypeListFirAdapter(
					NewsTypeListFirActivity.this, list);
			listView.setAdapter(newsTypeListFirAdapter);
		} else {
			postdata_typelist = "appkey=" + Interfaces.appKey + "&type=news";
			timer = new Timer();
			timer.schedule(new TypeListTask(), 400);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		case R.id.image_search:
			Intent intent = new Intent(NewsTypeListFirActivity.this,
					SearchActivity.class);
			intent.putExtra("type", SearchActivity.TYPE_SEARCH_NEWS);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter stays null until a list is set, and clicks before then are ignored.
		if (newsTypeListFirAdapter != null) {
			NewsTypeItemBean newsTypeItemBean = (NewsTypeItemBean) newsTypeListFirAdapter
					.getItem(position);
			// A positive getNum opens another copy of this activity with the item's own list; for
			// example 3 takes the sub-list branch, while 0 goes to NewsTypeListSecActivity with
			// the item's id.
			if (Integer.valueOf(newsTypeItemBean.getNum()) > 0) {
				Intent intent = new Intent(NewsTypeListFirActivity.this,
						NewsTypeListFirActivity.class);
				ArrayList<NewsTypeItemBean> list = newsTypeItemBean
						.getList();
				intent.putParcelableArrayListExtra("subtypelist", list);
				intent.putExtra("title", newsTypeItemBean.getName());
				startActivity(intent);
			} else {
				Intent intent = new Intent(NewsTypeListFirActivity.this,
						NewsTypeListSecActivity.class);
				intent.putExtra("title", newsTypeItemBean.getName());
				intent.putExtra("id", newsTypeItemBean.getId());
				startActivity(intent);
			}
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		// Only the title bar takes the theme color here, so onCreate must look up relative_title
		// before calling this.
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	private class TypeListTask extends TimerTask {

		@Override
		public void run() {
			// Prepares a looper for this timer thread, matching the quit and loop calls at the end
			// of run.
			Looper.prepare();

			sendHandlerMessage(MSG_PROGRESS_SHOW);

			String str = getDateFromHttp.obtainDataForPost(
					Interfaces.URL_NEWS_TYPE, postdata_typelist);
			if (!TextUtils.isEmpty(str)) {
				list_newsType = ParseData.parseNewsType(str);
				// A null or empty parse result closes the dialog and leaves the list without an
				// adapter, so item clicks do nothing.
				if (list_newsType != null && list_newsType.size() > 0) {
					sendHandlerMessage(MSG_ADDDATA_TYPELIST);
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}

			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}
	}

	// 发送消息
	private void sendHandlerMessage(int what) {
		// Messages go through typeHandler, which was created on the main thread, so the view
		// updates happen there.
		Message msg = typeHandler.obtainMessage();
		msg.what = what;
		typeHandler.sendMessage(msg);
	}
}
