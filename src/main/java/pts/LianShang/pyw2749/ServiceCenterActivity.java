/*
 * Shows the service-centre page by fetching HTML content from the about-us endpoint and rendering
 * it in a WebView. onCreate builds a fixed form body and schedules a ServiceCenterTask 200 ms
 * later on a Timer thread. The task posts the request, stores the parsed AboutUsBean in a field
 * and posts message codes. newsDetailHandler then shows or hides the progress dialog and, on
 * success, loads the bean's content into the WebView on the main thread.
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

/**
 * 服务中心
 * 
 */
public class ServiceCenterActivity extends BaseActivity implements View.OnClickListener {

	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA = 3;
	private ImageView image_back;
	private RelativeLayout relative_title;
	private WebView webView;

	private MyHttp getDateFromHttp;
	private String postdata;
	private AboutUsBean aboutUsBean;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servicecenter);

		// 保存activity
		ActivityManager.getInstance().addActivity(this);

		getDateFromHttp = new MyHttp(this);
		
		relative_title = (RelativeLayout) findViewById(R.id.relative_servicecenter_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview_servicecenter);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		
		themeChange();

		// The id value is fixed here, so this screen always requests the same page.
		postdata = "appkey=" + Interfaces.appKey + "&id=3";

		timer = new Timer();
		// Runs the request off the main thread after a 200 ms delay.
		timer.schedule(new ServiceCenterTask(), 200);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * Created on the main thread during construction, so the WebView is touched only there.
	 * aboutUsBean is set by the task before MSG_ADDDATA is posted.
	 */
	private Handler newsDetailHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA:
				dismissProgress();
				// 设置内容
				webView.loadDataWithBaseURL(null, aboutUsBean.getContent(), "text/html", "UTF-8", null);// 内容照原样，# 和 % 不当网址读
				break;
			default:
				break;
			}
		}
	};

	private void sendHandlerMessage(int what) {
		Message msg = newsDetailHandler.obtainMessage();
		msg.what = what;
		newsDetailHandler.sendMessage(msg);
	}

	private class ServiceCenterTask extends TimerTask {

		@Override
		public void run() {
			// Gives the timer thread a Looper for the ToastUtil.showToast call below.
			Looper.prepare();
			// 显示提示框
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			// 请求服务器数据
			String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_ABOUT_US, postdata);
			if (!TextUtils.isEmpty(content)) {
				aboutUsBean = ParseData.parseAboutUs(content);
				if (aboutUsBean != null) {
					// A returns value of "0" is a refusal: the server message is shown and the
					// dialog is closed, and the WebView keeps whatever it showed before.
					if (aboutUsBean.getReturns().equals("0")) {
						// 请求失败信息
						ToastUtil.showToast(aboutUsBean.getMessage(), ServiceCenterActivity.this);
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					} else {
						// 成功，解析数据
						sendHandlerMessage(MSG_ADDDATA);
					}
				} else {
					// 请求失败
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			} else {
				// 请求失败
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}

	}
}
