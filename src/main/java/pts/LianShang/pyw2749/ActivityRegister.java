/*
 * Collects registration details, checks them locally, submits them to the server, then saves the
 * resulting credentials and closes. onClick validates the fields and builds postdata. RegisterTask
 * sends it on a Timer thread, stores the parsed RegisterBean and posts codes to registerHandler,
 * which runs them on the main thread. The member type picked through myDiaLog is kept in the type
 * field and goes into the same request.
 */
package pts.LianShang.pyw2749;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Bean;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.RegisterBean;
import pts.LianShang.fragment.MemberContentFragment;
import pts.LianShang.util.StringUtils;
import pts.LianShang.widget.MyListDiaLog;

public class ActivityRegister extends BaseActivity implements View.OnClickListener {
	private ImageView image_back;
	private RelativeLayout relative_register_title;
	private MyHttp getDateFromHttp;
	private ParseData parseData;

	private Button btn_register;
	private EditText edit_register_id;
	private EditText edit_register_password;

	private MemberContentFragment memberContentFragment;

	private EditText edit_register_tel;
	private EditText edit_register_company;
	private EditText edit_confirm_pwd;
	private TextView tv_type;

	private Timer timer;

	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_REGISTER_SUCCESS = 3;
	private static final int MSG_REGISTER_FAIL = 4;
	/**
	 * Member type sent with the request: 0 by default and after choosing the first dialog entry, 1
	 * after choosing the second.
	 */
	private int type = 0;
	private RegisterBean registerBean;
	private String postdata;
	private SaveInfoService saveInfoService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subfragment_member_register);
		ActivityManager.getInstance().addActivity(this);

		getDateFromHttp = new MyHttp(this);
		parseData = new ParseData();
		saveInfoService = new SaveInfoService(this);

		relative_register_title = (RelativeLayout) findViewById(R.id.relative_register_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		edit_register_id = (EditText) findViewById(R.id.edit_member_register_id);
		edit_register_company = (EditText) findViewById(R.id.edit_member_register_company);
		edit_register_password = (EditText) findViewById(R.id.edit_member_register_password);
		edit_register_tel = (EditText) findViewById(R.id.edit_member_register_tel);
		edit_confirm_pwd = (EditText) findViewById(R.id.edit_member_confirm_password);
		tv_type = (TextView) findViewById(R.id.tv_member_register_type);
		tv_type.setOnClickListener(this);

		themeChange();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_register:
			String username = edit_register_id.getText().toString().trim();
			String pwd = edit_register_password.getText().toString().trim();
			String tel = edit_register_tel.getText().toString().trim();
			String company = edit_register_company.getText().toString().trim();
			String confirmPwd = edit_confirm_pwd.getText().toString().trim();
			// Checks run in this order and stop at the first failure with a toast, so each tap
			// reports only one problem; for example, a 5-character name is rejected before the
			// password is looked at.
			if (StringUtils.isEmpty(username)) {
				ToastUtil.showToast("请输入用户名！", this);
				return;
			} else if (!(6 <= username.length() && username.length() <= 12)) {
				ToastUtil.showToast("用户名必须6-12位！", this);
				return;
			} else if (StringUtils.isEmpty(pwd)) {
				ToastUtil.showToast("请输入密码！", this);
				return;
			} else if (!(6 <= pwd.length() && pwd.length() <= 8)) {
				ToastUtil.showToast("密码必须6-8位！", this);
				return;
			} else if (StringUtils.isEmpty(confirmPwd)) {
				ToastUtil.showToast("请确认密码！", this);
				return;
			} else if (!confirmPwd.equals(pwd)) {
				ToastUtil.showToast("两次密码不一致！", this);
				return;
			} else if (!StringUtils.isPhone(tel)) {
				ToastUtil.showToast("请输入格式正确的手机号！", this);
				return;
			} else if (StringUtils.isEmpty(company)) {
				ToastUtil.showToast("请输入公司/个人！", this);
				return;
			} else {
				// Unlike login, the password here is percent-encoded but otherwise sent as
				// entered, not passed through MDCode. The phone number goes in without encoding
				// once isPhone has accepted it. All values are the trimmed ones checked above.
				postdata = "appkey=" + Interfaces.appKey + "&name=" + Uri.encode(username) + "&password=" + Uri.encode(pwd) + "&tel=" + tel + "&uname=" + Uri.encode(company) + "&type=" + type;
				timer = new Timer();
				timer.schedule(new RegisterTask(), 0);
			}
			break;
		case R.id.tv_member_register_type:
			// Both entries carry the same first argument, so myDiaLog tells the choice apart by
			// list position, not by the Bean contents.
			List<Bean> list = new ArrayList<Bean>();
			list.add(new Bean("1", "普通会员", "", ""));
			list.add(new Bean("1", "商家", "", ""));
			myDiaLog(list);
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_register_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_register.setBackgroundColor(Color.parseColor(themeColor));
	}

	public void myDiaLog(final List<Bean> list) {
		final MyListDiaLog mDialog = new MyListDiaLog(this, list, "选择类型", 1);
		mDialog.show();
		mDialog.setClicklistener(new MyListDiaLog.ClickListenerInterface() {
			@Override
			public void doClck(int ClickPositon) {
				// type and the label are changed together here, so the text shown matches the
				// value placed in postdata on the next submit.
				if (list.get(ClickPositon) != null) {
					if (ClickPositon == 0) {
						type = 0;
						tv_type.setText("普通会员");
					} else if (ClickPositon == 1) {
						type = 1;
						tv_type.setText("商家");
					}
					mDialog.dismiss();
				}
			}
		});
	}

	// 发送注册信息
	private class RegisterTask extends TimerTask {

		@Override
		public void run() {
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String result = getDateFromHttp.obtainDataForPost(Interfaces.URL_REGISTER, postdata);
			if (!TextUtils.isEmpty(result)) {
				registerBean = ParseData.parseRegister(result);
				if (registerBean != null) {
					// 错误提示
					if (registerBean.getReturns().equals("0")) {
						ToastUtil.showToast(registerBean.getMessage(), ActivityRegister.this);
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
						// 注册成功
					} else {
						sendHandlerMessage(MSG_REGISTER_SUCCESS);
					}
				} else {
					// A reply that ParseData cannot parse only hides the progress indicator;
					// nothing is saved and the screen stays open.
					sendHandlerMessage(MSG_REGISTER_FAIL);
				}
			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}
	}

	private void sendHandlerMessage(int what) {
		Message msg = registerHandler.obtainMessage();
		msg.what = what;
		registerHandler.sendMessage(msg);
	}

	private Handler registerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_REGISTER_SUCCESS:
				dismissProgress();
				// Stores the name and password fields as typed, untrimmed, plus the token, under
				// the same keys ActivityLogin.onResume reads. When this screen was opened from
				// ActivityLogin, finishing returns there. Its onResume then fills in the fields
				// and, with a non-empty token, logs in automatically.
				saveInfoService.saveData("name", edit_register_id.getText().toString());
				saveInfoService.saveData("password", edit_register_password.getText().toString());
				if (registerBean != null) {
					saveInfoService.saveData("token", registerBean.getToken());
				}
				finish();
				break;
			case MSG_REGISTER_FAIL:
				dismissProgress();
				break;
			default:
				break;
			}
		}
	};
}
