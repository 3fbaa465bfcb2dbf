/*
 * Fetches the about-us page text from the server once, shortly after the screen opens, and shows
 * it as HTML in a WebView. onCreate builds the POST body and schedules AboutUsTask on a Timer
 * thread. The task makes the request, parses the reply, stores the bean in a field and posts
 * message codes to aboutUsHandler. The handler runs those codes on the main thread to toggle the
 * progress indicator and fill the WebView.
 */
package pts.LianShang.pyw2749;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.AboutUsBean;
import pts.LianShang.data.Interfaces;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout relative_title;
	private ImageView image_back;

	private MyHttp getDateFromHttp;
	private WebView webView;
	private Timer timer;

	private AboutUsBean aboutUsBean;

	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA = 3;

	private String postdata;

	/**
	 * Created in a field initializer with no Looper argument, so it binds to the thread that
	 * constructs the activity, the main thread; that is what lets the timer thread hand view work
	 * over to it.
	 */
	private Handler aboutUsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA:
				dismissProgress();
				// Reached only after the task has assigned aboutUsBean, which it does before
				// posting MSG_ADDDATA.
				webView.loadDataWithBaseURL(null, aboutUsBean.getContent(), "text/html", "UTF-8", null);// 内容照原样，# 和 % 不当网址读
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		getDateFromHttp = new MyHttp(this);

		ActivityManager.getInstance().addActivity(this);

		relative_title = (RelativeLayout) findViewById(R.id.relative_aboutus_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview_aboutus);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");

		themeChange();
		// The request always asks for id 1: the body is the app key followed by id=1.
		postdata = "appkey=" + Interfaces.appKey + "&id=" + 1;
		timer = new Timer();
		// The request starts 200 ms later on the Timer's own thread, so the network call never
		// runs on the main thread.
		timer.schedule(new AboutUsTask(), 200);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));

	}

	private class AboutUsTask extends TimerTask {

		@Override
		public void run() {
			// Gives this timer thread a Looper of its own, which the quit and loop calls at the
			// end of run depend on.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String result = getDateFromHttp.obtainDataForPost(Interfaces.URL_ABOUT_US, postdata);
			if (!TextUtils.isEmpty(result)) {
				aboutUsBean = ParseData.parseAboutUs(result);
				if (aboutUsBean != null) {
					// 错误提示
					if (aboutUsBean.getReturns().equals("0")) {
						ToastUtil.showToast(aboutUsBean.getMessage(), AboutUsActivity.this);
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					} else {
						sendHandlerMessage(MSG_ADDDATA);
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

	private void sendHandlerMessage(int what) {
		Message msg = aboutUsHandler.obtainMessage();
		msg.what = what;
		aboutUsHandler.sendMessage(msg);
	}
}
