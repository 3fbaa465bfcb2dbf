/*
 * Logs a member in against the server, either automatically on resume when a name, password and
 * token are all stored, or when the login button is pressed. Both paths build the same POST body
 * in poatdata and run LoginTask on a new Timer thread. The task stores the parsed LoginBean in a
 * field and posts message codes to loginHandler, which handles them on the main thread. On success
 * the handler saves the credentials and token through SaveInfoService, then either closes this
 * screen or opens MainActivity, depending on two intent extras.
 */
package pts.LianShang.pyw2749;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MDCode;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.LoginBean;
import pts.LianShang.util.StringUtils;

public class ActivityLogin extends BaseActivity implements View.OnClickListener {
	private ImageView image_back;
	private RelativeLayout relative_login_title;
	private MyHttp getDateFromHttp;
	private ParseData parseData;
	private Timer timer;
	private Button btn_register;
	private Button btn_login;
	private EditText edit_login_id;
	private SaveInfoService saveInfoService;
	private EditText edit_login_password;
	/**
	 * Written on the main thread by onResume and onClick, and read on the timer thread by
	 * LoginTask.
	 */
	private String poatdata;
	/**
	 * Assigned by LoginTask before it posts MSG_LOGIN_SUCCESS, so the handler can read the token
	 * from it afterwards.
	 */
	private LoginBean loginBean;
	private Intent intent;
	private TextView forget;

	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_LOGIN_SUCCESS = 3;
	private static final int MSG_LOGIN_FAIL = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subfragment_member_login);

		ActivityManager.getInstance().addActivity(this);

		image_back = (ImageView) this.findViewById(R.id.image_back);
		image_back.setVisibility(View.VISIBLE);
		image_back.setOnClickListener(this);
		getDateFromHttp = new MyHttp(this);
		parseData = new ParseData();
		saveInfoService = new SaveInfoService(this);
		relative_login_title = (RelativeLayout) findViewById(R.id.relative_login_title);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		forget = (TextView) findViewById(R.id.forget);
		forget.setOnClickListener(this);
		edit_login_id = (EditText) findViewById(R.id.edit_member_login_id);
		edit_login_password = (EditText) findViewById(R.id.edit_member_login_password);

		themeChange();
	}

	@Override
	protected void onResume() {
		super.onResume();
		String username = saveInfoService.getData("name");
		String password = saveInfoService.getData("password");
		String token = saveInfoService.getData("token");
		edit_login_id.setText(username);
		edit_login_password.setText(password);
		// Auto-login needs all three values. After a successful registration saves a non-empty
		// token, coming back to this screen logs in without a tap.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(token)) {
			// The name is percent-encoded with Uri.encode, and the password is passed through
			// MDCode.getMd5Value rather than sent as typed.
			poatdata = "appkey=" + Interfaces.appKey + "&name=" + Uri.encode(username) + "&password=" + MDCode.getMd5Value(password);
			timer = new Timer();
			timer.schedule(new LoginTask(), 0);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_register:
			intent = new Intent(ActivityLogin.this, ActivityRegister.class);
			startActivity(intent);
			break;
		case R.id.btn_login:
			// Validation uses the trimmed text, but the request below is built from the untrimmed
			// field contents, so a name like " bob " passes the check and is sent with its spaces.
			String username = edit_login_id.getText().toString().trim();
			String pwd = edit_login_password.getText().toString().trim();
			if (StringUtils.isEmpty(username)) {
				ToastUtil.showToast("请输入用户名！", this);
				return;
			} else if (StringUtils.isEmpty(pwd)) {
				ToastUtil.showToast("请输入密码！", this);
				return;
			} else {
				poatdata = "appkey=" + Interfaces.appKey + "&name=" + Uri.encode(edit_login_id.getText().toString()) + "&password=" + MDCode.getMd5Value(edit_login_password.getText()
						.toString());
				timer = new Timer();
				timer.schedule(new LoginTask(), 0);
			}
			break;
		case R.id.forget:
			intent = new Intent(ActivityLogin.this, FrogetPwd.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_login_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_login.setBackgroundColor(Color.parseColor(themeColor));
		forget.setTextColor(Color.parseColor(themeColor));
	}

	// 获取登录信息
	private class LoginTask extends TimerTask {

		@Override
		public void run() {
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String result = getDateFromHttp.obtainDataForPost(Interfaces.URL_LOGIN, poatdata);
			if (!TextUtils.isEmpty(result)) {
				loginBean = ParseData.parseLogin(result);
				if (loginBean != null) {
					// 错误提示
					if (loginBean.getReturns().equals("0")) {
						ToastUtil.showToast(loginBean.getMessage(), ActivityLogin.this);
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
						// 登录成功
					} else {
						sendHandlerMessage(MSG_LOGIN_SUCCESS);
					}
				} else {
					// A non-empty reply that ParseData cannot turn into a bean only hides the
					// progress indicator, which looks the same to the user as an empty reply.
					sendHandlerMessage(MSG_LOGIN_FAIL);
				}
			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}
	}

	private void sendHandlerMessage(int what) {
		Message msg = loginHandler.obtainMessage();
		msg.what = what;
		loginHandler.sendMessage(msg);
	}

	/**
	 * Bound to the main thread's Looper because it is created while the activity is constructed,
	 * so every case here may touch views.
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_LOGIN_SUCCESS:
				dismissProgress();
				// Saves what the fields hold now, not the values captured when the request was
				// built, so any edits made while the request was running are what get stored.
				saveInfoService.saveData("name", edit_login_id.getText().toString());
				saveInfoService.saveData("password", edit_login_password.getText().toString());
				if (loginBean != null) {
					saveInfoService.saveData("token", loginBean.getToken());
				}
				// Both extras default to 1 when absent, so a plain launch just finishes back to
				// the caller. If either is -1, for example i=-1 and j=1, the else branch saves
				// "morehome" and opens MainActivity instead.
				int i=getIntent().getIntExtra("isremeituangou", 1);
				int j=getIntent().getIntExtra("isremeituangou_1", 1);
				if(i!=-1&&j!=-1){
                   finish();
				}else{
				Intent intent = new Intent(ActivityLogin.this, MainActivity.class);
				Bundle bundle = new Bundle();
				saveInfoService.saveData("morehome", "morehome");
				startActivity(intent);
				}
				break;
			case MSG_LOGIN_FAIL:
				dismissProgress();
				break;
			default:
				break;
			}
		}
	};
}
