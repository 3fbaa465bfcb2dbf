/*
 * Fetches an HTML page from the about-us endpoint, always with id 2, and shows it in a WebView
 * with JavaScript enabled. 200 ms after onCreate, ContactUsTask runs on a Timer thread and posts a
 * show-progress message. It then sends the request and parses the reply into aboutUsBean. A
 * returns value of "0" shows the server's message and dismisses the progress. Any other parsed
 * reply posts add-data, and contactUsHandler then loads the content on the main thread.
 */
package pts.LianShang.pyw2749;

import android.annotation.SuppressLint;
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

public class ContactUsActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout relative_title;
	private ImageView image_back;
	private MyHttp getDateFromHttp;
	private String postdata;
	private Timer timer;
	private WebView webView;
	private AboutUsBean aboutUsBean;
	private static final int MSG_PROGRESS_SHOW=1;
	private static final int MSG_PROGRESS_DISMISS=2;
	private static final int MSG_ADDDATA=3;
	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactus);
		getDateFromHttp=new MyHttp(this);
		ActivityManager.getInstance().addActivity(this);
		relative_title=(RelativeLayout)findViewById(R.id.relative_contactus_title);
		image_back=(ImageView)findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		webView=(WebView)findViewById(R.id.webview_contactus);
		WebSettings webSettings=webView.getSettings(); 
		// JavaScript is enabled so that any scripts in the fetched HTML can run in the page.
		webSettings.setJavaScriptEnabled( true); 
 		   // 必须保证编码一致  
		webSettings.setDefaultTextEncodingName("UTF-8"); 
		themeChange();
		
		postdata=new StringBuilder("appkey=").append(Interfaces.appKey)
				.append("&id=").append(2).toString();
		timer=new Timer();
		timer.schedule(new ContactUsTask(), 200);
	}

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

	private Handler contactUsHandler=new Handler(){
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
				// aboutUsBean is assigned on the timer thread before this message is posted, so it
				// is set by the time this runs.
				webView.loadDataWithBaseURL(null, aboutUsBean.getContent(), "text/html", "UTF-8", null);// 内容照原样，# 和 % 不当网址读
				break;
			default:
				break;
			}
		}
	};
	private void sendHandlerMessage(int what){
		Message msg=contactUsHandler.obtainMessage();
		msg.what=what;
		contactUsHandler.sendMessage(msg);
	}
	
	private class ContactUsTask extends TimerTask{
		@Override
		public void run() {
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String content=getDateFromHttp.obtainDataForPost(Interfaces.URL_ABOUT_US, postdata);
			if(!TextUtils.isEmpty(content)){
				aboutUsBean=ParseData.parseAboutUs(content);
				if(aboutUsBean!=null){
					// A returns value of "0" marks a failed request; the server's message is shown
					// and the page stays empty.
					if(aboutUsBean.getReturns().equals("0")){
						ToastUtil.showToast(aboutUsBean.getMessage(), ContactUsActivity.this);
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
					else{
						sendHandlerMessage(MSG_ADDDATA);
					}
				}
				else{
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			}
			else{
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}
	}
}
