/*
 * Loads one news item, whose id comes from the "id" intent extra, and shows its title, time and
 * HTML body. NewsDetailTask sends the request on a Timer thread 380 ms after onCreate, stores the
 * parsed bean in newsDetailBean and signals newsDetailHandler, which fills the views on the main
 * thread. The comment button opens NewsCommentActivity with the id returned by the server, so it
 * does nothing until a load has succeeded.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.NewsDetailBean;

/**
 * 内容详情
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout relative_title;
	private ImageView image_back;
	private Button btn_comment;
	private TextView line_news_detail;
	private TextView tv_time;
	private TextView tv_title;
	private WebView webView;
	private Timer timer;

	/**
	 * Written by the timer thread and read on the main thread by the handler and onClick; it is
	 * set even when the server answers with returns "0".
	 */
	private NewsDetailBean newsDetailBean;
	private MyHttp getDateFromHttp;
	private String postdata;

	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_NEWSDETAIL = 3;

	private Handler newsDetailHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;

			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;

			case MSG_ADDDATA_NEWSDETAIL:
				dismissProgress();
				addDataNewsDetail(newsDetailBean);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);

		getDateFromHttp = new MyHttp(NewsDetailActivity.this);
		ActivityManager.getInstance().addActivity(this);

		relative_title = (RelativeLayout) findViewById(R.id.relative_news_detail_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);

		btn_comment = (Button) findViewById(R.id.btn_news_detail_comment);
		btn_comment.setOnClickListener(this);

		line_news_detail = (TextView) findViewById(R.id.line_news_detail);

		tv_time = (TextView) findViewById(R.id.tv_news_detail_time);

		tv_title = (TextView) findViewById(R.id.tv_news_detail_newstitle);

		webView = (WebView) findViewById(R.id.webview_news_detail);
		WebSettings webSettings = webView.getSettings();
		// 让webview支持js
		webSettings.setJavaScriptEnabled(true);
		// 设置webview解码
		webSettings.setDefaultTextEncodingName("UTF-8");

		// Runs after relative_title, btn_comment and line_news_detail are looked up, since it
		// colors all three.
		themeChange();

		Intent i = getIntent();
		postdata = "appkey=" + Interfaces.appKey + "&id=" + i.getStringExtra("id");

		timer = new Timer();
		timer.schedule(new NewsDetailTask(), 380);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		case R.id.btn_news_detail_comment:
			// Both checks are needed because newsDetailBean is stored even for a rejected
			// response; only a non-null bean whose returns is not "0" supplies an id to pass on.
			if (newsDetailBean != null && !newsDetailBean.getReturns().equals("0")) {
				Intent intent = new Intent(NewsDetailActivity.this, NewsCommentActivity.class);
				intent.putExtra("id", newsDetailBean.getId());
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		// themeColor is inherited from BaseActivity and parsed as a color string; Color.parseColor
		// throws IllegalArgumentException for a format it cannot read.
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_comment.setBackgroundColor(Color.parseColor(themeColor));
		line_news_detail.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * 新闻详情
	 */
	private class NewsDetailTask extends TimerTask {

		@Override
		public void run() {
			// Gives the timer thread a looper, so the toast shown for a rejected response runs on
			// a thread that has one.
			Looper.prepare();

			sendHandlerMessage(MSG_PROGRESS_SHOW);

			String str = getDateFromHttp.obtainDataForPost(Interfaces.URL_NEWS_DETAIL, postdata);
			if (!TextUtils.isEmpty(str)) {
				newsDetailBean = ParseData.parseNewsDetail(str);
				if (newsDetailBean != null) {
					// "0" in returns marks a server-side failure: its message is shown as a toast
					// and the views keep their empty state.
					if (newsDetailBean.getReturns().equals("0")) {
						ToastUtil.showToast(newsDetailBean.getMessage(), NewsDetailActivity.this);
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					} else {
						sendHandlerMessage(MSG_ADDDATA_NEWSDETAIL);
					}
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

	/**
	 * 发送handler消息类型
	 * 
	 * @param what
	 */
	private void sendHandlerMessage(int what) {
		Message msg = newsDetailHandler.obtainMessage();
		msg.what = what;
		newsDetailHandler.sendMessage(msg);
	}

	/**
	 * 更新界面信息
	 * 
	 * @param bean
	 */
	private void addDataNewsDetail(NewsDetailBean bean) {
		if (bean != null) {
			tv_title.setText(bean.getName());
			tv_time.setText(bean.getTime());
			// With a null base URL, relative links and images in the HTML resolve against
			// about:blank; the body is decoded as utf-8.
			webView.loadDataWithBaseURL(null, bean.getContent(), "text/html", "utf-8", null);
		}
	}
}
