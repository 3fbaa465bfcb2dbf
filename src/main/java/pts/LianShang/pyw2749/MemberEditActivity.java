/*
 * Screen where the user edits their company name and password, and optionally their phone number.
 * onCreate binds the views and fills them from intent extras. onClick validates the input, builds
 * a form-encoded POST body in postdata_edit and starts EditTask on a Timer thread. EditTask sends
 * the request and reports progress and success through editHandler messages; on success the saved
 * password and token are cleared and the screen closes. dispatchTouchEvent hides the soft keyboard
 * on touch-down when SystemUtils.isShouldHideInput says so.
 */
package pts.LianShang.pyw2749;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MDCode;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.UserInfoBean;
import pts.LianShang.util.StringUtils;
import pts.LianShang.util.SystemUtils;

/**
 * 修改用户信息界面
 */
public class MemberEditActivity extends BaseActivity implements View.OnClickListener {
	private static final int MSG_PROGRESS_SHOW = 1;// 显示对话框
	private static final int MSG_PROGRESS_DISMISS = 2;// 取消对话框
	private static final int MSG_USER_UPDATA_SUCCESS = 3;//用户信息修改成功
	private TextView edit_tel;// 手机号码
	private ImageView image_back;// 返回按钮
	private EditText edit_company;// 企业名称
	private EditText edit_password;//新修改的密码
	private EditText old_password;//旧密码
	private EditText old_phone;// 旧修改的手机号码
	private EditText new_phone;// 新修改的手机号码
	private LinearLayout show_phone;//显示修改手机号布局
	private LinearLayout old_phone_linea;// 旧修改的手机号码区域
	private LinearLayout new_phone_linea;// 新修改手机号码区域
	private View old_phone_line, new_phone_line;// 线条
	private ImageView tel_icon;// 控制手机号修改区域的图标
	/**
	 * Starts true, meaning the phone-change rows are hidden; each tap on show_phone flips it and
	 * the matching visibility.
	 */
	boolean isShow = true;// 控制手机号修改区域的显示，ture为隐藏，false为显示
	private TextView tv_id;// 用户id
	private Button btn_edit_sure;// 确认修改按钮
	private RelativeLayout relative_title;// 标题背景
	/**
	 * Written by onClick before EditTask is scheduled and read by EditTask on the timer thread.
	 */
	private String postdata_edit;// 提交的参数
	private SaveInfoService saveInfoService;

	private UserInfoBean userInfoBean;// 用户信息数据

	private Timer timer;
	private MyHttp getDateFromHttp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_edit);
		getDateFromHttp = new MyHttp(this);
		saveInfoService = new SaveInfoService(this);
		ActivityManager.getInstance().addActivity(this);
		relative_title = (RelativeLayout) findViewById(R.id.relative_member_edit_title);
		btn_edit_sure = (Button) findViewById(R.id.btn_member_edit);
		btn_edit_sure.setOnClickListener(this);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		tv_id = (TextView) findViewById(R.id.tv_member_edit_id);
		old_password = (EditText) findViewById(R.id.edit_member_old_password);
		edit_password = (EditText) findViewById(R.id.edit_member_edit_password);
		edit_company = (EditText) findViewById(R.id.edit_member_edit_company);
		edit_tel = (TextView) findViewById(R.id.edit_member_edit_tel);
		old_phone = (EditText) findViewById(R.id.old_phone);
		new_phone = (EditText) findViewById(R.id.new_phone);
		show_phone = (LinearLayout) findViewById(R.id.show_phone);
		show_phone.setOnClickListener(this);
		old_phone_linea = (LinearLayout) findViewById(R.id.old_phone_linea);
		new_phone_linea = (LinearLayout) findViewById(R.id.new_phone_linea);
		old_phone_line = findViewById(R.id.old_phone_line);
		new_phone_line = findViewById(R.id.new_phone_line);
		tel_icon = (ImageView) findViewById(R.id.tel_icon);
		tv_id.setText(getIntent().getStringExtra("id"));
		
		String phone = getIntent().getStringExtra("tel");
		// Characters 0–2 and 7–10 are kept, so 13912345678 shows as 139****5678; if isPhone
		// rejects the extra, edit_tel keeps its layout text.
		if (StringUtils.isPhone(phone)) {
			edit_tel.setText(phone.subSequence(0, 3) + "****"
					+ phone.subSequence(7, 11));
		}
		
		edit_company.setText(getIntent().getStringExtra("company"));
		// Runs last because themeChange uses relative_title and btn_edit_sure, which must already
		// be bound.
		themeChange();
	}

	@Override
	public void themeChange() {
		super.themeChange();
		// themeColor comes from BaseActivity; Color.parseColor throws IllegalArgumentException if
		// it cannot parse the string.
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_edit_sure.setBackgroundColor(Color.parseColor(themeColor));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.image_back:
			this.finish();
			break;
		case R.id.show_phone:
			if (isShow) {
				old_phone_linea.setVisibility(View.VISIBLE);
				new_phone_linea.setVisibility(View.VISIBLE);
				old_phone_line.setVisibility(View.VISIBLE);
				new_phone_line.setVisibility(View.VISIBLE);
				tel_icon.setImageResource(R.drawable.up);
				isShow = false;
			} else {
				old_phone_linea.setVisibility(View.GONE);
				new_phone_linea.setVisibility(View.GONE);
				old_phone_line.setVisibility(View.GONE);
				new_phone_line.setVisibility(View.GONE);
				tel_icon.setImageResource(R.drawable.down);
				isShow = true;
			}
			break;
		case R.id.btn_member_edit:
			String company = edit_company.getText().toString().trim();
			String oldPwd = old_password.getText().toString().trim();
			String newPwd = edit_password.getText().toString().trim();
			String oldPhone = old_phone.getText().toString().trim();
			String newPhone = new_phone.getText().toString().trim();
			// Checks run in order and the first failure shows a toast and sends nothing. Company
			// and both passwords are required; each phone may be empty, but if filled it must pass
			// isPhone.
			if (StringUtils.isEmpty(company)) {
				ToastUtil.showToast("公司/个人不能为空！", this);
			} else if (!StringUtils.isEmpty(oldPhone)
					&& !StringUtils.isPhone(oldPhone)) {
				ToastUtil.showToast("请输入格式正确的手机号！", this);
			} else if (StringUtils.isEmpty(oldPwd)) {
				ToastUtil.showToast("请输入旧密码！", this);
			} else if (StringUtils.isEmpty(newPwd)) {
				ToastUtil.showToast("请输入新密码！", this);
			} else if (!StringUtils.isEmpty(newPhone)
					&& !StringUtils.isPhone(newPhone)) {
				ToastUtil.showToast("请输入格式正确的新手机号！", this);
			} else {
				// Blank phones are sent as empty tel and phone parameters rather than omitted.
				if (StringUtils.isEmpty(newPhone)) {
					newPhone = "";
				}
				if (StringUtils.isEmpty(oldPhone)) {
					oldPhone = "";
				}
				// Only the company name is URI-encoded; the phones go in raw and both passwords
				// are sent as MD5 values.
				postdata_edit = "appkey=" + Interfaces.appKey + "&token="
						+ saveInfoService.getData("token") + "&tel="
						+ oldPhone + "&phone=" + newPhone + "&uname="
						+ Uri.encode(company) + "&oldpwd=" + MDCode.getMd5Value(oldPwd)
						+ "&password=" + MDCode.getMd5Value(newPwd);
				// A new Timer is made on each valid submit, and a delay of 0 runs EditTask at once
				// on that Timer's own thread.
				timer = new Timer();
				timer.schedule(new EditTask(), 0);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 修改用户信息的线程
	 * 
	 */
	private class EditTask extends TimerTask {

		@Override
		public void run() {
			// Toast creation needs a Looper on the calling thread, and the failure branch below
			// shows a toast from this background thread.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String data = getDateFromHttp.obtainDataForPost(
					Interfaces.URL_USER_UPDATA, postdata_edit);
			if (!TextUtils.isEmpty(data)) {

				try {
					JSONObject jsonObject = new JSONObject(data);
					// A "returns" value of "0" means failure and the server's message is shown;
					// any other value counts as success. A missing key throws JSONException and
					// only dismisses the progress dialog.
					if (jsonObject.getString("returns").equals("0")) {
						ToastUtil.showToast(jsonObject.getString("message"),
								MemberEditActivity.this);
					} else {
						sendHandlerMessage(MSG_USER_UPDATA_SUCCESS);
					}
					// Sent after the success message, so the handler processes them in that order:
					// it finishes the activity first, then dismisses the dialog.
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				} catch (JSONException e) {
					e.printStackTrace();
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}

			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			// Quitting before loop() makes loop() return at once, so run() ends and the timer
			// thread is left idle.
			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}
	}

	/**
	 * Built without a Looper argument, so it binds to the thread constructing the activity;
	 * progress and finish calls therefore run there rather than on the timer thread.
	 */
	private Handler editHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_USER_UPDATA_SUCCESS:
				// Clearing the stored password and token forces a fresh login after a successful
				// change.
				saveInfoService.clean("password");
				saveInfoService.clean("token");
				ToastUtil.showToast("密码修改成功，请重新登陆！",MemberEditActivity.this);
				MemberEditActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Can be called from any thread, because the message is queued to editHandler's own thread.
	 */
	private void sendHandlerMessage(int message) {
		android.os.Message msg = editHandler.obtainMessage();
		msg.what = message;
		editHandler.sendMessage(msg);
	}

	/**
	 * 触摸事件为输入键盘时隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On touch-down, hides the keyboard for the focused view when needed, then dispatches
		// normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (SystemUtils.isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					// Uses the focused view's window token; the keyboard is hidden without any
					// flags.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
}
