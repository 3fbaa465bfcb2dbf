/*
 * Fetches one image URL from the server, shows it, and opens it zoomable in a dialog when tapped.
 * onCreate schedules RenZhengTask 380 ms later on a Timer thread. The task posts the app key,
 * parses the JSON reply and stores its "img" value in the image field, then messages
 * renZhengHandler. The handler loads that URL into image_renzheng on the main thread. image stays
 * empty until a successful reply, so both display and tap are skipped before then.
 */
package pts.LianShang.pyw2749;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.photozoom.PhotoViewAttacher;
import pts.LianShang.widget.ImageDialog;

public class RenZhengActivity extends BaseActivity implements View.OnClickListener {

	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA = 3;

	private ImageView image_back,image_renzheng;
	private RelativeLayout relative_title;
	private Timer timer;
	/**
	 * Starts empty rather than null, so the TextUtils.isEmpty guards cover the not-yet-loaded
	 * case.
	 */
	private String image="";
	private MyHttp getDateFromHttp;
	private String postdata;
	private ImageLoader imageLoader;
	private PhotoViewAttacher mAttacher;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renzheng);
		ActivityManager.getInstance().addActivity(this);
		getDateFromHttp = new MyHttp(this);
		imageLoader=ImageLoader.getInstance();
		relative_title = (RelativeLayout) findViewById(R.id.relative_renzheng_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		image_renzheng=(ImageView) findViewById(R.id.image_renzheng);
		image_renzheng.setOnClickListener(this);
		themeChange();
		postdata="appkey="+Interfaces.appKey;
		timer=new Timer();
		timer.schedule(new RenZhengTask(), 380);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.image_renzheng:
			if(!TextUtils.isEmpty(image)){
				final ImageDialog imageDialog=new ImageDialog(this, -1, -1, R.style.MyDialogStyle);
				final ImageView image_dialog=(ImageView) imageDialog.findViewById(R.id.image_dialog);
				// The dialog reuses the drawable already on screen instead of loading the URL
				// again, so it shows whatever image_renzheng currently holds.
				Drawable drawable = image_renzheng.getDrawable();
				image_dialog.setImageDrawable(drawable);
				// PhotoViewAttacher adds zoom gestures to the dialog image. A single tap cancels
				// the dialog, which runs the cancel listener below.
				mAttacher = new PhotoViewAttacher(image_dialog);
				mAttacher
						.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

							@Override
							public void onViewTap(View view,
									float x, float y) {

								imageDialog.cancel();
							}
						});
				imageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// mAttacher is replaced each time a dialog opens; cleanup releases the one
						// attached to the dialog being closed.
						if (mAttacher != null)
							mAttacher.cleanup();
						
					}
				});
				imageDialog.setCanceledOnTouchOutside(true);				
				imageDialog.show();
			}
			break;
		default:
			break;
		}
	}

	public void themeChange() {

		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	private void sendHandlerMessage(int type) {
		Message msg = renZhengHandler.obtainMessage();
		msg.what = type;
		renZhengHandler.sendMessage(msg);
	}
	/**
	 * Created on the main thread with the activity, so messages from the timer thread are handled
	 * on the UI thread.
	 */
	private Handler renZhengHandler = new Handler() {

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
				if(!TextUtils.isEmpty(image)){
					imageLoader.displayImage(image, image_renzheng);
				}
				break;

			default:
				break;
			}
		}
	};

	private class RenZhengTask extends TimerTask {

		@Override
		public void run() {

			// Lets the Toast in the failure branch be created on this timer thread.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_RENZHENG,
					postdata);
			if (!TextUtils.isEmpty(content)) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// "returns" equal to "0" means failure and the server message is toasted. A
					// missing key makes getString throw, which the catch turns into a progress
					// dismissal.
					if (jsonObject.getString("returns").equals("0")) {			
						ToastUtil.showToast(jsonObject.getString("message"), RenZhengActivity.this);
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}else {
						// image is assigned before MSG_ADDDATA is sent, so the handler sees the
						// new URL when it runs.
						image=jsonObject.getString("img");
						sendHandlerMessage(MSG_ADDDATA);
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
