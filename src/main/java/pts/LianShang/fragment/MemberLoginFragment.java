/*
 * Login page inside framelayout_member: it prefills the saved name and password and, when a token
 * is already stored, replaces itself with MemberContentFragment at once. Otherwise login posts the
 * name and the MDCode value of the password on a Timer thread; loginHandler, on the main thread,
 * saves name, password and token on success and then swaps in the content page. Register replaces
 * this page with MemberRegisterFragment; forgot-password starts a separate activity.
 */
package pts.LianShang.fragment;

import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.control.MDCode;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.LoginBean;
import pts.LianShang.pyw2749.FrogetPwd;
import pts.LianShang.pyw2749.R;
import pts.LianShang.util.StringUtils;

/**
 * 二级页面
 */
public class MemberLoginFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Codes passed from LoginTask to loginHandler; distinct values within this class are all that
	 * matters.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_LOGIN_SUCCESS = 3;
	private static final int MSG_LOGIN_FAIL = 4;

	private MemberContentFragment memberContentFragment;
	private MemberRegisterFragment memberRegisterFragment;

	private Intent intent;
	private EditText edit_login_id, edit_login_password;
	private Button btn_register, btn_login;
	private TextView forget;
	private RelativeLayout relative_login_title;

	private MyHttp getDateFromHttp;
	private ParseData parseData;
	private SaveInfoService saveInfoService;

	private Timer timer;

	/**
	 * Built on the main thread in onClick before LoginTask is scheduled, and read by that task.
	 */
	private String poatdata;

	private LoginBean loginBean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.subfragment_member_login, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getDateFromHttp = new MyHttp(getActivity());
		parseData = new ParseData();
		saveInfoService = new SaveInfoService(getActivity());

		relative_login_title = (RelativeLayout) getView().findViewById(
				R.id.relative_login_title);

		btn_login = (Button) getView().findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);

		btn_register = (Button) getView().findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);

		forget = (TextView) getView().findViewById(R.id.forget);
		forget.setOnClickListener(this);

		edit_login_id = (EditText) getView().findViewById(
				R.id.edit_member_login_id);
		edit_login_password = (EditText) getView().findViewById(
				R.id.edit_member_login_password);

		// Values written by the success branch of loginHandler on an earlier login.
		edit_login_id.setText(saveInfoService.getData("name"));
		edit_login_password.setText(saveInfoService.getData("password"));

		themeChange();

		// The token is checked after the view is set up, so the page is built even when it is left
		// at once.
		if (!TextUtils.isEmpty(saveInfoService.getData("token"))) {
			memberContentFragment = new MemberContentFragment();

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.hide(MemberLoginFragment.this);
			ft.replace(R.id.framelayout_member, memberContentFragment);
			ft.addToBackStack(null);

			ft.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			memberRegisterFragment = new MemberRegisterFragment();

			FragmentTransaction ft = getFragmentManager()
					.beginTransaction();
			ft.hide(MemberLoginFragment.this);
			ft.replace(R.id.framelayout_member, memberRegisterFragment);
			ft.addToBackStack(null);

			ft.commit();
			break;
		case R.id.btn_login:
			// Both fields are trimmed, so input of only spaces counts as empty and is rejected
			// below.
			String userId = edit_login_id.getText().toString().trim();
			String pwd = edit_login_password.getText().toString().trim();
			if (StringUtils.isEmpty(userId)) {
				ToastUtil.showToast("账号不能为空！", getActivity());
				return;
			}
			if (StringUtils.isEmpty(pwd)) {
				ToastUtil.showToast("密码不能为空！", getActivity());
				return;
			}

			// Uri.encode keeps the name from splitting the form body, e.g. "a b&c" becomes
			// "a%20b%26c"; the password is sent only as MDCode's value of the trimmed text.
			poatdata = "appkey=" + Interfaces.appKey + "&name=" + Uri.encode(userId)
					+ "&password=" + MDCode.getMd5Value(pwd);

			timer = new Timer();
			timer.schedule(new LoginTask(), 0);

			break;
		case R.id.forget:
			intent = new Intent(getActivity(), FrogetPwd.class);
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

	/**
	 * Outcomes: empty reply dismisses progress; returns "0" toasts the server message and
	 * dismisses; any other returns value means success; an unparsable reply sends MSG_LOGIN_FAIL,
	 * which only dismisses.
	 */
	private class LoginTask extends TimerTask {

		@Override
		public void run() {
			// The thread gets a Looper before any toast is shown from it; quit then loop lets the
			// thread end.
			Looper.prepare();

			sendHandlerMessage(MSG_PROGRESS_SHOW);

			String str_data = getDateFromHttp.obtainDataForPost(
					Interfaces.URL_LOGIN, poatdata);

			if (!TextUtils.isEmpty(str_data)) {
				loginBean = ParseData.parseLogin(str_data);
				if (loginBean != null) {
					if (loginBean.getReturns().equals("0")) {
						ToastUtil.showToast(loginBean.getMessage(),
								getActivity());
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					} else {
						sendHandlerMessage(MSG_LOGIN_SUCCESS);
					}
				} else {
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
	 * Created at field initialisation on the main thread, so its callbacks can touch views and
	 * fragments.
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

				// 保存用户名和密码
				saveInfoService.saveData("name", edit_login_id.getText()
						.toString());
				saveInfoService.saveData("password", edit_login_password
						.getText().toString());

				// The token must be saved before the content fragment is created, since that
				// fragment reads it when its view is set up.
				if (loginBean != null) {
					saveInfoService.saveData("token", loginBean.getToken());
				}

				memberContentFragment = new MemberContentFragment();

				// Hiding and replacing in one transaction, added to the back stack, lets Back
				// return to this login page.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.hide(MemberLoginFragment.this);
				ft.replace(R.id.framelayout_member, memberContentFragment);
				ft.addToBackStack(null);

				ft.commit();
				break;
			case MSG_LOGIN_FAIL:
				dismissProgress();
				break;
			default:
				break;
			}
		};
	};

}
