/*
 * Registers a new member: the form's fields are checked on the UI thread, then sent as a
 * form-encoded POST on a Timer thread, with the outcome passed back to the UI thread through
 * registerHandler. The click handler builds postdata and starts RegisterTask, which reads
 * postdata, fills registerBean and sends one of the MSG_ codes. On success the handler stores the
 * name, password and token through SaveInfoService and swaps this fragment for
 * MemberContentFragment. The member type sent is whatever the type dialog last chose, 0 by
 * default.
 */
package pts.LianShang.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Bean;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.RegisterBean;
import pts.LianShang.pyw2749.R;
import pts.LianShang.util.StringUtils;
import pts.LianShang.widget.MyListDiaLog;

public class MemberRegisterFragment extends BaseFragment implements View.OnClickListener {

	private ImageView image_back;

	private Button btn_register;

	private EditText edit_register_id, edit_register_password,
	        edit_register_tel, edit_register_company, edit_confirm_pwd;

	private MemberContentFragment memberContentFragment;

	private SaveInfoService saveInfoService;

	private Timer timer;
	/**
	 * Written on the UI thread just before the task is scheduled, and read by RegisterTask on the
	 * timer thread.
	 */
	private String postdata;

	private MyHttp getDateFromHttp;
	private ParseData parseData;

	private RelativeLayout relative_register_title;

	private TextView tv_type;

	/**
	 * Only the type dialog changes this, and only to 0 or 1. It is appended to postdata as a bare
	 * number.
	 */
	private int type = 0; // 0 代表普通会员 1 代表商家

	/**
	 * Codes RegisterTask sends through sendHandlerMessage, each matched by one case in
	 * registerHandler.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_REGISTER_SUCCESS = 3;
	private static final int MSG_REGISTER_FAIL = 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.subfragment_member_register, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getDateFromHttp = new MyHttp(getActivity());
		parseData = new ParseData();
		saveInfoService = new SaveInfoService(getActivity());

		relative_register_title = (RelativeLayout) getView().findViewById(
		        R.id.relative_register_title);

		image_back = (ImageView) getView().findViewById(R.id.image_back);
		image_back.setOnClickListener(this);

		btn_register = (Button) getView().findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);

		edit_register_id = (EditText) getView().findViewById(
		        R.id.edit_member_register_id);
		edit_register_company = (EditText) getView().findViewById(
		        R.id.edit_member_register_company);
		edit_register_password = (EditText) getView().findViewById(
		        R.id.edit_member_register_password);
		edit_register_tel = (EditText) getView().findViewById(
		        R.id.edit_member_register_tel);
		edit_confirm_pwd = (EditText) getView().findViewById(
		        R.id.edit_member_confirm_password);

		tv_type = (TextView) getView().findViewById(R.id.tv_member_register_type);
		tv_type.setOnClickListener(this);

		// Must run after the lookups above, because themeChange sets colours on
		// relative_register_title and btn_register.
		themeChange();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			getFragmentManager().popBackStack();
			break;

		case R.id.btn_register: // 注册点击事件
			String userName = edit_register_id.getText().toString().trim();
			String pwd = edit_register_password.getText().toString().trim();
			String tel = edit_register_tel.getText().toString().trim();
			String company = edit_register_company.getText().toString().trim();
			String confirmPwd = edit_confirm_pwd.getText().toString().trim();

			// The checks run in a fixed order, and the first one that fails shows its toast and
			// returns, so only one problem is reported per click; for example, a user name "abc"
			// (length 3) stops at the 6-12 length check.
			if (StringUtils.isEmpty(userName)) {
				ToastUtil.showToast("请输入用户名！", getActivity());
				return;
			} else if (!(6 <= userName.length() && userName.length() <= 12)) {
				ToastUtil.showToast("用户名必须6-12位！", getActivity());
				return;
			}

			if (StringUtils.isEmpty(pwd)) {
				ToastUtil.showToast("请输入密码！", getActivity());
				return;
			} else if (!(6 <= pwd.length() && pwd.length() <= 8)) {
				ToastUtil.showToast("密码必须6-8位！", getActivity());
				return;
			}

			if (StringUtils.isEmpty(confirmPwd)) {
				ToastUtil.showToast("请确认密码！", getActivity());
				return;
			} else if (!confirmPwd.equals(pwd)) {
				ToastUtil.showToast("两次密码不一致！", getActivity());
				return;
			}

			if (!StringUtils.isPhone(tel)) {
				ToastUtil.showToast("请输入格式正确的手机号！", getActivity());
				return;
			}

			if (StringUtils.isEmpty(company)) {
				ToastUtil.showToast("请输入公司/个人！", getActivity());
				return;
			}
			// Name, password and company pass through Uri.encode so characters such as '&' or '='
			// cannot split the form fields; tel and type are appended as they are.
			postdata = "appkey=" + Interfaces.appKey + "&name=" + Uri.encode(userName)
			        + "&password=" + Uri.encode(pwd) + "&tel=" + tel + "&uname=" + Uri.encode(company)
			        + "&type=" + type;

			// Each click makes a new Timer and so a new thread. A delay of 0 runs RegisterTask at
			// once, and the field keeps only the latest Timer.
			timer = new Timer();
			timer.schedule(new RegisterTask(), 0);
			break;

		case R.id.tv_member_register_type: // 会员注册类型点击事件

			List<Bean> list = new ArrayList<Bean>();
			list.add(new Bean("1", "普通会员", "", ""));
			// Both entries share the id "1", so the dialog callback picks the type by position and
			// not by bean id.
			list.add(new Bean("1", "商家", "", ""));

			myDiaLog(list);

			break;

		default:
			break;
		}
	}

	/***
	 * 弹出注册类型选择对话框
	 * 
	 * @param list
	 *            可选的类型
	 * */
	public void myDiaLog(final List<Bean> list) {
		final MyListDiaLog mDialog = new MyListDiaLog(getActivity(), list,
		        "选择类型", 1);
		mDialog.show();
		mDialog.setClicklistener(new MyListDiaLog.ClickListenerInterface() {

			@Override
			public void doClck(int ClickPositon) {
				// Position 0 maps to type 0 and position 1 to type 1. The dialog stays open for
				// any other position.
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

	@Override
	public void themeChange() {
		super.themeChange();
		// Color.parseColor throws IllegalArgumentException if themeColor cannot be parsed.
		relative_register_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_register.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * Set by RegisterTask on the timer thread before it sends MSG_REGISTER_SUCCESS, and read here
	 * on the handler's thread.
	 */
	private RegisterBean registerBean;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this fragment, and
	 * handleMessage runs there.
	 */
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
				// Reads the fields again at this point, so it stores whatever text they hold when
				// the message is handled.
				saveInfoService.saveData("name", edit_register_id.getText()
				        .toString());
				saveInfoService.saveData("password", edit_register_password
				        .getText().toString());

				if (registerBean != null) {
					saveInfoService.saveData("token", registerBean.getToken());
				}

				// The remove and the add go in one transaction, so the member content replaces
				// this fragment in framelayout_member.
				memberContentFragment = new MemberContentFragment();
				FragmentTransaction ft = getFragmentManager()
				        .beginTransaction();
				ft.remove(MemberRegisterFragment.this);
				ft.add(R.id.framelayout_member, memberContentFragment);
				ft.commit();
				break;

			case MSG_REGISTER_FAIL:
				dismissProgress();
				break;

			default:
				break;
			}
		}

	};

	private void sendHandlerMessage(int what) {
		Message msg = registerHandler.obtainMessage();
		msg.what = what;
		registerHandler.sendMessage(msg);
	}

	private class RegisterTask extends TimerTask {

		@Override
		public void run() {
			// Looper.prepare gives the timer thread a message queue for the toast call below. A
			// given thread can only prepare once, which holds here because every click runs on a
			// new Timer thread.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);

			String content = getDateFromHttp.obtainDataForPost(
			        Interfaces.URL_REGISTER, postdata);
			if (!TextUtils.isEmpty(content)) {
				registerBean = ParseData.parseRegister(content);

				if (registerBean != null) {

					// A "returns" value of "0" counts as failure, and the server's message is
					// shown. Any other value counts as success.
					if (registerBean.getReturns().equals("0")) {
						ToastUtil.showToast(
						        registerBean.getMessage(),
						        getActivity());
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					} else {
						sendHandlerMessage(MSG_REGISTER_SUCCESS);
					}
				} else {
					// A null parse result only dismisses the progress, with no toast.
					sendHandlerMessage(MSG_REGISTER_FAIL);
				}

			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}

			// quit is called before loop, so loop returns at once and run, and with it the
			// thread's work, ends.
			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}

	}

	/***
	 * 注册的检查
	 * 
	 * @return 错误提示，没有错误时为空串
	 */
	private String checkIsNull() {
		// Builds one combined message. Empty fields are listed comma-separated and followed by
		// "不能为空！", then length and phone errors for non-empty fields are appended. For example,
		// with id "abc" and password and tel empty, the result is "密码,手机,不能为空！账号不能少于6位！"; with no
		// problems it stays "".
		String checkResult = "";

		if (TextUtils.isEmpty(edit_register_id.getText().toString())) {
			checkResult += "账号,";
		}

		if (TextUtils.isEmpty(edit_register_password.getText().toString())) {
			checkResult += "密码,";
		}

		if (TextUtils.isEmpty(edit_register_tel.getText().toString())) {
			checkResult += "手机,";
		}

		if (TextUtils.isEmpty(edit_register_company.getText().toString())) {
			checkResult += "公司,";
		}

		if (checkResult.length() > 0) {
			checkResult += "不能为空！";
		}

		if (edit_register_id.getText().toString().length() > 0
		        && edit_register_id.getText().toString().length() < 6) {
			checkResult += "账号不能少于6位！";
		}

		if (edit_register_password.getText().toString().length() > 0
		        && edit_register_password.getText().toString().length() < 6) {
			checkResult += "密码不能少于6位！";
		}

		// Numbers shorter than 11 digits get the length message. Exactly 11 digits must match
		// 13/15/18 plus 8 more digits. Longer numbers match neither branch and add nothing.
		if (edit_register_tel.getText().toString().length() > 0
		        && edit_register_tel.getText().toString().length() < 11) {
			checkResult += "手机号必须是11位！";
		} else if (edit_register_tel.getText().toString().length() == 11) {
			Pattern p = Pattern
			        .compile("^(13[0-9]|15[0-9]|18[0-9])\\d{8}$");
			Matcher matcher = p.matcher(edit_register_tel.getText().toString());
			if (!matcher.matches()) {
				checkResult += "请输入正确格式的号码！";
			}
		}

		return checkResult;
	}

}
