/*
 * Shows the "more" screen: eight buttons open other activities, and one of them checks for an app
 * update in the background. onActivityCreated first reads the screen metrics, because dpwidth and
 * displayMetrics size the button rows, the divider and the icons. The update check builds postdata
 * on the UI thread and runs MoreTask on a Timer thread. MoreTask posts to URL_APP_UPDATA, parses
 * the JSON, and hands the result to moreHandler through updata_url, updata_info and a MSG_ code.
 * moreHandler then either dismisses the progress or starts DownLoadApkAsyn.
 */
package pts.LianShang.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.pyw2749.AboutUsActivity;
import pts.LianShang.pyw2749.ContactUsActivity;
import pts.LianShang.pyw2749.FeedbackActivity;
import pts.LianShang.pyw2749.MainActivity;
import pts.LianShang.pyw2749.NewsTypeListFirActivity;
import pts.LianShang.pyw2749.R;
import pts.LianShang.pyw2749.RenZhengActivity;
import pts.LianShang.pyw2749.ServiceCenterActivity;
import pts.LianShang.util.DownLoadApkAsyn;
import pts.LianShang.util.SystemUtils;

public class MoreFragment extends BaseFragment implements View.OnClickListener {

	private TextView tv_more_title, tv_line;
	private Button btn_more_news, btn_more_about, btn_more_contact,
	        btn_more_kefu, btn_more_fankui, btn_more_shaomiao,
	        btn_more_updata, btn_more_renzheng;

	private LinearLayout linear_btns_1, linear_btns_2, linear_btns_3;

	/**
	 * Screen width in raw pixels, despite the name. setBtnsHeight reads it, so it must be set
	 * before that call.
	 */
	private int dpwidth;
	private DisplayMetrics displayMetrics;
	private MyHttp getDateFromHttp;

	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_UPDATA = 3;

	private Timer timer;
	private String postdata;
	/**
	 * Written by MoreTask on the timer thread before MSG_UPDATA is sent, and read by moreHandler
	 * after it.
	 */
	private String updata_url = "";
	private String updata_info = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getActivity().getSystemService(
		        getActivity().WINDOW_SERVICE);

		wm.getDefaultDisplay().getMetrics(displayMetrics);

		dpwidth = displayMetrics.widthPixels;

		getDateFromHttp = new MyHttp(getActivity());

		linear_btns_1 = (LinearLayout) getView().findViewById(
		        R.id.linearlayout_more_btns_1);
		linear_btns_2 = (LinearLayout) getView().findViewById(
		        R.id.linearlayout_more_btns_2);
		linear_btns_3 = (LinearLayout) getView().findViewById(
		        R.id.linearlayout_more_btns_3);

		setBtnsHeight(linear_btns_1);
		setBtnsHeight(linear_btns_2);
		setBtnsHeight(linear_btns_3);

		tv_more_title = (TextView) getView().findViewById(R.id.tv_more_title);
		// A non-empty static title from MainActivity wins. Otherwise the string resource is used.
		if (!TextUtils.isEmpty(MainActivity.tv_more_title)) {
			tv_more_title.setText(MainActivity.tv_more_title);
		} else {
			tv_more_title.setText(getResources().getString(R.string.main_btns_5));
		}

		tv_line = (TextView) getView().findViewById(R.id.tv_line);
		// The divider takes two thirds of the screen width, for example 1080 * 2 / 3 = 720 px.
		tv_line.getLayoutParams().width = displayMetrics.widthPixels * 2 / 3;

		btn_more_news = (Button) getView().findViewById(R.id.btn_more_1);
		btn_more_about = (Button) getView().findViewById(R.id.btn_more_2);
		btn_more_contact = (Button) getView().findViewById(R.id.btn_more_3);
		btn_more_kefu = (Button) getView().findViewById(R.id.btn_more_4);
		btn_more_fankui = (Button) getView().findViewById(R.id.btn_more_5);
		btn_more_shaomiao = (Button) getView().findViewById(R.id.btn_more_7);
		btn_more_updata = (Button) getView().findViewById(R.id.btn_more_8);
		btn_more_renzheng = (Button) getView().findViewById(R.id.btn_more_9);

		btn_more_news.setOnClickListener(this);
		btn_more_about.setOnClickListener(this);
		btn_more_contact.setOnClickListener(this);
		btn_more_kefu.setOnClickListener(this);
		btn_more_fankui.setOnClickListener(this);
		btn_more_shaomiao.setOnClickListener(this);
		btn_more_updata.setOnClickListener(this);
		btn_more_renzheng.setOnClickListener(this);

		setBtnDrawable(btn_more_news, R.drawable.more_news_icon);
		setBtnDrawable(btn_more_about, R.drawable.more_about_icon);
		setBtnDrawable(btn_more_contact, R.drawable.more_contact_icon);
		setBtnDrawable(btn_more_kefu, R.drawable.more_service_icon);
		setBtnDrawable(btn_more_fankui, R.drawable.more_feedback_icon);
		setBtnDrawable(btn_more_shaomiao, R.drawable.more_code_icon);
		setBtnDrawable(btn_more_updata, R.drawable.more_update_icon);
		setBtnDrawable(btn_more_renzheng, R.drawable.more_certificate_icon);

		themeChange();
	}

	private void setBtnDrawable(Button btn, int id) {

		// Icons are square, with a side of scaledDensity / 1.5 * 80 px cast to int. A
		// scaledDensity of 3.0 gives 160 px, and 1.5 gives 80 px.
		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(
				0, 0, (int) (displayMetrics.scaledDensity / 1.5 * 80), (int) (displayMetrics.scaledDensity / 1.5 * 80));

		// The negative padding draws the label slightly closer to the icon above it.
		btn.setCompoundDrawablePadding(-5);

		// setCompoundDrawables uses the bounds set above, so the icon sits on top at that fixed
		// size.
		btn.setCompoundDrawables(null, drawable, null, null);
	}

	private void setBtnsHeight(View view) {

		// The cast requires each row's parent to be a LinearLayout, or it throws
		// ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
		        .getLayoutParams();
		// Each row is a third of the width, less 2 px, by integer division. A width of 1080 gives
		// 1078 / 3 = 359 px, which keeps the cells roughly square.
		params.height = (dpwidth - 2) / 3;
		view.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
		case R.id.btn_more_1: // 信息平台
			intent = new Intent(getActivity(), NewsTypeListFirActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_more_2: // 关于我们
			intent = new Intent(getActivity(), AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_more_3: // 联系我们
			intent = new Intent(getActivity(), ContactUsActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_more_4: // 客服中心
			intent = new Intent(getActivity(), ServiceCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_more_5: // 意见反馈
			intent = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_more_7: // 扫描二维码
			intent = new Intent(getActivity(), CaptureActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_more_8: // 检测更新
			// SystemUtils.getVersionName may throw. In that case no request is made and only the
			// toast is shown.
			try {
				postdata = "key=" + Interfaces.appKey + "&version="
				        + SystemUtils.getVersionName(getActivity());

				// Each check uses a new Timer, and a delay of 0 starts MoreTask on that Timer's
				// thread at once.
				timer = new Timer();
				timer.schedule(new MoreTask(), 0);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast("无法获取版本号！", getActivity());
			}
			break;
		case R.id.btn_more_9: // 商家认证
			intent = new Intent(getActivity(), RenZhengActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		tv_more_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	private Handler moreHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment has left its activity are dropped, including
			// dismiss, because every case below needs getActivity().
			if (getActivity() == null) { // 已离开界面（Fragment 已脱离 Activity）
				return;
			}
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_UPDATA:
				dismissProgress();
				// An empty URL means nothing beyond hiding the progress.
				if (!TextUtils.isEmpty(updata_url)) {

					String appName = getActivity().getResources().getString(
					        R.string.app_name);

					// Only constructs DownLoadApkAsyn with the app name, the URL and the update
					// notes; no method is called on it here.
					new DownLoadApkAsyn(
					        getActivity(), appName, updata_url, updata_info);
				}
				break;
			default:
				break;
			}
		}
	};

	private void sendHandlerMessage(int what) {
		Message msg = moreHandler.obtainMessage();
		msg.what = what;
		moreHandler.sendMessage(msg);
	}

	private class MoreTask extends TimerTask {

		@Override
		public void run() {
			// Looper.prepare gives this new timer thread a message queue for the toast shown
			// below. The quit before loop further down makes loop return at once, so run finishes.
			Looper.prepare();

			sendHandlerMessage(MSG_PROGRESS_SHOW);

			String content = getDateFromHttp.obtainDataForPost(
			        Interfaces.URL_APP_UPDATA, postdata);
			if (!TextUtils.isEmpty(content)) {

				try {
					JSONObject jsonObject = new JSONObject(content);
					// A "returns" value of "0" means the installed version is current. Any other
					// value is read as an available update.
					if (jsonObject.getString("returns").equals("0")) {
						ToastUtil.showToast("当前版本是最新版本！", getActivity());
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					} else {
						// getString throws JSONException if "android_app_url" or "upinfo" is
						// missing, and the catch below then only dismisses the progress.
						updata_url = jsonObject.getString("android_app_url");
						updata_info = jsonObject.getString("upinfo");
						sendHandlerMessage(MSG_UPDATA);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}

			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}

	}
}
