/*
 * Lets the user link or unlink Sina Weibo and Tencent Weibo accounts through ShareSDK, showing
 * each platform as a sliding on/off switch button. Tapping a row slides that platform's button
 * with a 200 ms TranslateAnimation. The end of the slide-right starts authorization, and the end
 * of the slide-left removes the stored account. Authorization callbacks only wrap the platform in
 * a Message for a Handler made in onCreate, which then updates the account names or calls
 * recovert. Each button's text, "on" or "off", is the shared state that picks the next animation
 * and tells recovert which way to flip.
 */
package pts.LianShang.pyw2749;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import java.util.HashMap;

import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.ToastUtil;

public class WeiboBindActivity extends BaseActivity implements
		OnClickListener, PlatformActionListener {

	private RelativeLayout relative_sina_btn_1, relative_tencent_btn_1;
	private RelativeLayout relative_title;
	private Button btn_sina_off;
	private Button btn_tencent_off;
	private Button btn_bind;
	private DisplayMetrics displayMetrics;
	private TranslateAnimation translateAnimation_sina_1;
	private TranslateAnimation translateAnimation_sina_2;
	private TranslateAnimation translateAnimation_tencent_1;
	private TranslateAnimation translateAnimation_tencent_2;
	private TextView tv_account_sina;
	private TextView tv_accout_tencent;
	private final String TAG = "WeiboBindActivity";
	private ImageView image_back;

	/**
	 * Message codes sent from the three PlatformActionListener callbacks and matched in
	 * WeiboBindHandler.handleMessage.
	 */
	public final static int MSG_WEIBOBIND_SUCCESS = 0;
	public final static int MSG_WEIBOBIND_CANCLE = 1;
	public final static int MSG_WEIBOBIND_ERROR = 2;

	/**
	 * Created with the no-argument Handler constructor in onCreate, so it delivers messages on the
	 * thread that ran onCreate.
	 */
	private WeiboBindHandler weiboBindHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibobind);
		ActivityManager.getInstance().addActivity(this);
		weiboBindHandler = new WeiboBindHandler();
		displayMetrics = new DisplayMetrics();
		// Only scaledDensity is read later, to turn margins into pixels in showState and recovert.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		relative_title = (RelativeLayout) findViewById(R.id.relative_weibobind_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		btn_bind = (Button) findViewById(R.id.btn_weibobind_bind);
		tv_account_sina = (TextView) findViewById(R.id.tv_weibobind_1);
		tv_accout_tencent = (TextView) findViewById(R.id.tv_weibobind_2);
		btn_sina_off = (Button) findViewById(R.id.btn_weibobind_sina_off);
		btn_tencent_off = (Button) findViewById(R.id.btn_weibobind_tencent_off);
		relative_sina_btn_1 = (RelativeLayout) findViewById(R.id.relative_weibobind_11);
		relative_tencent_btn_1 = (RelativeLayout) findViewById(R.id.relative_weibobind_21);
		relative_sina_btn_1.setOnClickListener(this);
		relative_tencent_btn_1.setOnClickListener(this);
		// The order matters: themeChange needs the title and bind views found above, and showState
		// starts animations that initAnimation must build first.
		themeChange();
		initAnimation();
		showState();
	}

	private void initAnimation() {
		// The distance is half the row's declared layout width, so the row needs a fixed width;
		// for example, 120 px slides the button 60 px, while MATCH_PARENT (-1) divides to 0 and
		// nothing moves.
		translateAnimation_sina_1 = new TranslateAnimation(0,
				relative_sina_btn_1.getLayoutParams().width / 2, 0, 0);
		// A translation does not move the view's layout, so fill-after is what keeps the button
		// drawn at the "on" position once the slide ends.
		translateAnimation_sina_1.setFillAfter(true);
		translateAnimation_sina_1.setFillBefore(false);
		translateAnimation_sina_1.setDuration(200);
		translateAnimation_sina_1.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The text changes only when the slide ends, and authorization starts only for a
				// platform without a valid session; its result returns through this activity's
				// onComplete, onCancel or onError.
				btn_sina_off.setText("on");
				Platform platform = ShareSDK.getPlatform(
						WeiboBindActivity.this, SinaWeibo.NAME);
				if (!platform.isValid()) {
					platform.setPlatformActionListener(WeiboBindActivity.this);
					platform.authorize();
				}
			}

		});
		translateAnimation_sina_2 = new TranslateAnimation(
				relative_sina_btn_1.getLayoutParams().width / 2, 0, 0, 0);
		translateAnimation_sina_2.setDuration(200);
		translateAnimation_sina_2.setFillAfter(true);
		translateAnimation_sina_2.setFillBefore(false);
		translateAnimation_sina_2.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The account is removed only if one is valid, and the name is blanked. Clearing
				// and resetting drops the fill-after transform, so the button sits back at its
				// layout position.
				btn_sina_off.setText("off");
				Platform platform = ShareSDK.getPlatform(
						WeiboBindActivity.this, SinaWeibo.NAME);
				if (platform.isValid()) {
					platform.removeAccount();
					tv_account_sina.setText("");
				}
				btn_sina_off.clearAnimation();
				translateAnimation_sina_2.reset();
			}

		});
		// This mirrors the Sina pair: the slide right binds, and the slide back unbinds Tencent
		// Weibo.
		translateAnimation_tencent_1 = new TranslateAnimation(0,
				relative_tencent_btn_1.getLayoutParams().width / 2, 0, 0);
		translateAnimation_tencent_1.setDuration(200);
		translateAnimation_tencent_1.setFillAfter(true);
		translateAnimation_tencent_1.setFillBefore(false);
		translateAnimation_tencent_1.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				btn_tencent_off.setText("on");
				Platform platform = ShareSDK.getPlatform(
						WeiboBindActivity.this, TencentWeibo.NAME);
				if (!platform.isValid()) {
					platform.setPlatformActionListener(WeiboBindActivity.this);
					platform.authorize();
				}
			}

		});
		translateAnimation_tencent_2 = new TranslateAnimation(
				relative_tencent_btn_1.getLayoutParams().width / 2, 0, 0, 0);
		translateAnimation_tencent_2.setDuration(200);
		translateAnimation_tencent_2.setFillAfter(true);
		translateAnimation_tencent_2.setFillBefore(false);
		translateAnimation_tencent_2.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				btn_tencent_off.setText("off");
				Platform platform = ShareSDK.getPlatform(
						WeiboBindActivity.this, TencentWeibo.NAME);
				if (platform.isValid()) {
					platform.removeAccount();
					tv_accout_tencent.setText("");
				}
				btn_tencent_off.clearAnimation();
				translateAnimation_tencent_2.reset();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.relative_weibobind_11:
			// The text decides the direction: "off" slides right and binds, anything else slides
			// left and unbinds. The text flips only when the animation ends, so a second tap
			// within 200 ms picks the same animation again.
			btn_sina_off.startAnimation(btn_sina_off.getText().equals("off") ? translateAnimation_sina_1 : translateAnimation_sina_2);
			break;
		case R.id.relative_weibobind_21:
			btn_tencent_off.startAnimation(btn_tencent_off.getText().equals("off") ? translateAnimation_tencent_1 : translateAnimation_tencent_2);
			break;
		default:
			break;
		}

	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_bind.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * For a bound platform it shows the stored user name and replays the slide-right to draw the
	 * switch as on. That animation's end handler finds the platform valid, so it does not
	 * authorize again. An unbound platform gets a zero left margin and "off".
	 */
	public void showState() {
		Platform platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		if (platform.isValid()) {
			tv_account_sina.setText(platform.getDb().getUserName());
			btn_sina_off.setText("on");
			btn_sina_off.startAnimation(translateAnimation_sina_1);
		} else {
			tv_account_sina.setText("");
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_sina_off
					.getLayoutParams();
			// Zero times any density is 0, so this simply puts the button at the left edge.
			params.leftMargin = (int) (0 * displayMetrics.scaledDensity);
			btn_sina_off.setLayoutParams(params);
			btn_sina_off.setText("off");
		}
		platform = ShareSDK.getPlatform(this, TencentWeibo.NAME);
		if (platform.isValid()) {
			tv_accout_tencent.setText(platform.getDb().getUserName());
			btn_tencent_off.setText("on");
			btn_tencent_off.startAnimation(translateAnimation_tencent_1);
		} else {
			tv_accout_tencent.setText("");
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_tencent_off
					.getLayoutParams();
			params.leftMargin = (int) (0 * displayMetrics.scaledDensity);
			btn_tencent_off.setLayoutParams(params);
			btn_tencent_off.setText("off");
		}

	}

	// Puts the platform's switch back to the opposite position after a cancelled or failed authorization
	public void recovert(Platform platform) {
		// The animations are cleared and reset here, and the button is placed by left margin
		// instead, so its position no longer depends on a fill-after transform.
		if (platform.getName().equals(SinaWeibo.NAME)) {
			btn_sina_off.clearAnimation();
			translateAnimation_sina_1.reset();
			translateAnimation_sina_2.reset();
			// After a cancelled or failed bind the slide-right has already set "on", so this
			// branch sends the switch back to off.
			if (btn_sina_off.getText().equals("on")) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_sina_off
						.getLayoutParams();
				params.leftMargin = (int) (0 * displayMetrics.scaledDensity);
				btn_sina_off.setLayoutParams(params);
				btn_sina_off.setText("off");
			} else if (btn_sina_off.getText().equals("off")) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_sina_off
						.getLayoutParams();
				// The on position is 25 scaled units; with scaledDensity 2.0 that is a 50 px
				// margin.
				params.leftMargin = (int) (25 * displayMetrics.scaledDensity);
				btn_sina_off.setLayoutParams(params);
				btn_sina_off.setText("on");
			}
		}
		if (platform.getName().equals(TencentWeibo.NAME)) {
			btn_tencent_off.clearAnimation();
			translateAnimation_tencent_1.reset();
			translateAnimation_tencent_2.reset();
			if (btn_tencent_off.getText().equals("on")) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_tencent_off
						.getLayoutParams();
				params.leftMargin = (int) (0 * displayMetrics.scaledDensity);
				btn_tencent_off.setLayoutParams(params);
				btn_tencent_off.setText("off");
			} else if (btn_tencent_off.getText().equals("off")) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_tencent_off
						.getLayoutParams();
				params.leftMargin = (int) (25 * displayMetrics.scaledDensity);
				btn_tencent_off.setLayoutParams(params);
				btn_tencent_off.setText("on");
			}
		}

	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Only the platform is passed on; the action code is dropped here, and onComplete and
		// onError drop their extra arguments too.
		Message msg = weiboBindHandler.obtainMessage();
		msg.what = MSG_WEIBOBIND_CANCLE;
		msg.obj = platform;
		weiboBindHandler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> arg2) {
		Message msg = weiboBindHandler.obtainMessage();
		msg.what = MSG_WEIBOBIND_SUCCESS;
		msg.obj = platform;
		weiboBindHandler.sendMessage(msg);

	}

	@Override
	public void onError(Platform platform, int action, Throwable arg2) {
		Message msg = weiboBindHandler.obtainMessage();
		msg.what = MSG_WEIBOBIND_ERROR;
		msg.obj = platform;
		weiboBindHandler.sendMessage(msg);
	}

	/**
	 * Turns the queued callback messages into UI changes, on the thread the handler was created
	 * on.
	 */
	private class WeiboBindHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WEIBOBIND_SUCCESS:
				// On success the switch is already "on" from the animation, so only the matching
				// platform's user name label is filled in.
				Platform platform = (Platform) msg.obj;
				if (platform.getName().equals(SinaWeibo.NAME)) {
					tv_account_sina.setText(platform.getDb().getUserName());
				}
				if (platform.getName().equals(TencentWeibo.NAME)) {
					tv_accout_tencent.setText(platform.getDb().getUserName());
				}
				ToastUtil.showToast("绑定成功！", WeiboBindActivity.this);
				break;
			case MSG_WEIBOBIND_CANCLE:
				// A cancel reverts the switch without showing a toast.
				platform = (Platform) msg.obj;
				recovert(platform);
				break;
			case MSG_WEIBOBIND_ERROR:
				platform = (Platform) msg.obj;
				recovert(platform);
				// An error reverts the switch in the same way, then shows a failure toast.
				ToastUtil.showToast("绑定失败！", WeiboBindActivity.this);
				break;
			default:
				break;
			}
		}

	}

}
