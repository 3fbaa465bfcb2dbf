/*
 * Resets a password in two steps: first request an SMS code for a user name and phone, then submit
 * that code with a new password. onClick sets httpType, and downloadDate validates the fields for
 * that step, builds postdata and schedules RegisterTask. The task posts to the matching URL on a
 * timer thread and stores the raw reply in result. It then messages registerHandler, which parses
 * result on the main thread and shows the server message. After a successful reset the handler
 * removes the saved password and token and closes the screen. The httpType, postdata and result
 * fields are written and read across threads in that order.
 */
package pts.LianShang.pyw2749;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import pts.LianShang.util.StringUtils;
import pts.LianShang.util.SystemUtils;

public class FrogetPwd extends BaseActivity implements View.OnClickListener
{
	private ImageView left_imageView_button;
	private RelativeLayout relative_buy_title;
	private EditText phoen_regist,phoen_code,new_pwd,confirm_new_pwd,user_name;
	private TextView regist_s,get_code_btn;
	private MyHttp getDateFromHttp;
	private String result,postdata;
	/**
	 * 1 means send the code and 2 means reset. onClick sets it before calling downloadDate, and
	 * RegisterTask reads it again when it runs.
	 */
	private int httpType = 0;
	private SaveInfoService saveInfoService;
	/**
	 * Used as message.what values, so the handler knows which kind of reply result holds.
	 */
	private int flag_send_sms = 1;
	private int flag_commit = 2;
	private MyRunable runable;
	private boolean isClick = true;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_find);
		ActivityManager.getInstance().addActivity(FrogetPwd.this);
		saveInfoService = new SaveInfoService(this);
		getDateFromHttp = new MyHttp(this);
		// The timer runs for 60100 ms and ticks every 1000 ms. On the first tick, integer division
		// gives 60 seconds on the button.
		runable = new MyRunable(60100, 1000);
		initView();
	}

	public void initView()
	{
		
		left_imageView_button = (ImageView) findViewById(R.id.image_back);
		left_imageView_button.setOnClickListener(this);
		relative_buy_title = (RelativeLayout) findViewById(R.id.relative_order_detail_title);
		regist_s = (TextView) findViewById(R.id.regist_s);
		regist_s.setOnClickListener(this);
		user_name = (EditText) findViewById(R.id.user_name);
		phoen_regist = (EditText)findViewById(R.id.phoen_regist);
		phoen_code = (EditText)findViewById(R.id.phoen_code);
		new_pwd = (EditText)findViewById(R.id.new_pwd);
		confirm_new_pwd = (EditText)findViewById(R.id.confirm_new_pwd);
		get_code_btn = (TextView)findViewById(R.id.get_code_btn);
		get_code_btn.setOnClickListener(this);
		
		themeChange();
	}
	
	@Override
	public void themeChange()
	{
		super .themeChange();
		relative_buy_title.setBackgroundColor(Color.parseColor(themeColor));
		get_code_btn.setBackgroundColor(Color.parseColor(themeColor));
		regist_s.setBackgroundColor(Color.parseColor(themeColor));
	}

	@Override
	public void onClick(View v)
	{
		// Listeners are set only on the back image, get_code_btn and regist_s, so the final else
		// branch is reached only by regist_s.
		if (v == left_imageView_button)
		{
			finish();
		}
		else if(v == get_code_btn)
		{
			isClick = true;
			if (isClick)
			{
				httpType = 1;
				downloadDate();
			}
			
		}
		else{
			httpType = 2;
			downloadDate();
		}
	}

	public void downloadDate()
	{
		if (httpType == 1) {
			String phone = phoen_regist.getText().toString().trim();
			String user = user_name.getText().toString().trim();
			if (StringUtils.isEmpty(user)) {
				ToastUtil.showToast("请输入用户名1", FrogetPwd.this);
				return;
			}
			if (!StringUtils.isPhone(phone)) {
				ToastUtil.showToast("请输入格式正确的手机号1", FrogetPwd.this);
				return;
			}
			// The user name is URI-encoded. The phone goes in raw because it has already passed
			// isPhone, and type=2 is fixed.
			postdata = "appkey=" + Interfaces.appKey + "&tel=" + phone+"&name="+ Uri.encode(user)+"&type=2";
			
			ToastUtil.showToast("发送中", FrogetPwd.this);
			// The countdown starts as soon as validation passes, before the request goes out, and
			// does not depend on the reply.
			runable.start();
		} else if (httpType == 2) {
			String phone = phoen_regist.getText().toString().trim();
			String code = phoen_code.getText().toString().trim();
			String pwd = new_pwd.getText().toString().trim();
			String confirm_pwd = confirm_new_pwd.getText().toString().trim();
			String user = user_name.getText().toString().trim();
			if (StringUtils.isEmpty(user)) {
				ToastUtil.showToast("请输入用户名！", FrogetPwd.this);
				return;
			}
			if (!StringUtils.isPhone(phone)) {
				ToastUtil.showToast("请输入格式正确的手机号！", FrogetPwd.this);
				return;
			}
			if (StringUtils.isEmpty(pwd)) {
				ToastUtil.showToast("请输入密码码！", FrogetPwd.this);
				return;
			}
			if (!confirm_pwd.equals(pwd)) {
				ToastUtil.showToast("两次密码不一致！", FrogetPwd.this);
				return;
			}
			
			// The new password is sent as the hash from MDCode.getMd5Value. The code is sent as
			// typed, with no empty check and no encoding.
			postdata = "appkey=" + Interfaces.appKey  + "&name="+Uri.encode(user)+"&newpwd="+ MDCode.getMd5Value(pwd)+"&tel="+phone+"&yzm="+code;
		}
		
		// Reached only after the chosen step's checks pass; every failed check returns earlier, so
		// no request is sent.
		new Timer().schedule(new RegisterTask(), 0);
	}

	private class RegisterTask extends TimerTask
	{

		@Override
		public void run()
		{
			// Any httpType other than 1 takes the reset URL.
			if (httpType == 1)
			{
				result = getDateFromHttp.obtainDataForPost(Interfaces.URL_SEND_SMS,postdata);
				sendHandlerMessage(flag_send_sms);
			}
			else
			{	
				result = getDateFromHttp.obtainDataForPost(Interfaces.URL_COMMIT,postdata);
				sendHandlerMessage(flag_commit);
			}
		}
	}

	private void sendHandlerMessage(int what)
	{
		Message message = registerHandler.obtainMessage();
		message.what = what;
		registerHandler.sendMessage(message);
	}

	private Handler registerHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// An empty or null reply produces no toast at all.
			if (!StringUtils.isEmpty(result))
			{
				try {
					JSONObject json = new JSONObject(result);
					// optInt gives 0 when "returns" is missing or not numeric, which the reset
					// branch treats as failure.
					int returns = json.optInt("returns");
					if (msg.what == flag_send_sms)
					{
						String message = json.optString("message");
						ToastUtil.showToast(message, FrogetPwd.this);
					}
					else if (msg.what == flag_commit)
					{
						String message = json.optString("message");
						ToastUtil.showToast(message, FrogetPwd.this);
						// Only a value of exactly 1 counts as a successful reset. The saved
						// password and token are then removed before the screen closes.
						if (returns==1){
							saveInfoService.clean("password");
							saveInfoService.clean("token");
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	public class MyRunable extends CountDownTimer
	{

		public MyRunable(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish()
		{
			// Resets the button label once the countdown ends.
			isClick = true;
			get_code_btn.setText("点击验证");
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			isClick = false;
			// Shows whole seconds left; for example, 45300 ms shows "45".
			get_code_btn.setText(millisUntilFinished / 1000 + "");
		}
	}
	
	/**
	 * 按下时若触点不在当前焦点输入框内则隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// The keyboard check runs only on a press, so a drag or release never hides it.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();
			if (SystemUtils.isShouldHideInput(v, event))
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
				{
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(event);
		}
		else
		{
			// Other actions skip the keyboard check and go to the window first, falling back to
			// the activity's onTouchEvent only when the window does not consume them.
			return getWindow().superDispatchTouchEvent(event) ? true : onTouchEvent(event);
		}
	}
}
