/*
 * Lets a logged-in user send free text to the feedback endpoint. A submit click checks the trimmed
 * text and the saved token, builds a form-encoded body in postdata, and only then schedules
 * FeedBackTask on a Timer thread. That task makes a blocking post through MyHttp and shows toasts
 * itself. It drives the progress dialog and the clearing of the input by sending messages to
 * feedbackHandler, which runs them on the thread that created it.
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.util.StringUtils;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

	private ImageView	image_back;
	private RelativeLayout relative_title;
	private EditText edit_feedback;
	private Button btn_submit;
	private Timer timer;
	private MyHttp getDateFromHttp;
	private SaveInfoService saveInfoService;
	private String postdata;
	
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_SUCCESS = 3;
	
	/**
	 * Built while the activity is constructed on the main thread, so every view change that the
	 * background task asks for runs on the main thread.
	 */
	private Handler feedbackHandler=new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PROGRESS_SHOW:
                showProgress();
                break;
            case MSG_PROGRESS_DISMISS:
                dismissProgress();
                break;
            case MSG_SUCCESS:
				// Only clears the input; the task shows the success toast itself.
				edit_feedback.setText("");
				break;
            default:
                break;
            }
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		getDateFromHttp = new MyHttp(this);
		saveInfoService = new SaveInfoService(this);
		ActivityManager.getInstance().addActivity(this);
		
		relative_title = (RelativeLayout) findViewById(R.id.relative_feedback_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		
		btn_submit = (Button) findViewById(R.id.btn_feedback_submit);
		btn_submit.setOnClickListener(this);
		
		edit_feedback = (EditText) findViewById(R.id.edit_feedback_content);
		
		themeChange();
	}
	
	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
			case R.id.image_back:
				finish();
				break;
			case R.id.btn_feedback_submit:
			{
				String info = edit_feedback.getText().toString().trim();
				if (StringUtils.isEmpty(info))
				{
					ToastUtil.showToast("反馈内容不能为空！", FeedbackActivity.this);
					break;
				}
				String token = saveInfoService.getData("token");
				if (!StringUtils.isEmpty(token))
				{
					// Only the user text is URI-encoded, so "a b" is sent as "a%20b"; appKey and
					// token go in as they are.
					postdata = "appkey=" + Interfaces.appKey + "&token=" + token + "&message=" + Uri.encode(info);
				}
				else
				{
					// With no saved token the click ends here, before any request is made.
					ToastUtil.showToast("请用户登录帐号", FeedbackActivity.this);
					break;
				}
				// Each valid submit creates a new Timer and task; a delay of 0 runs it at once on
				// the timer thread, which keeps the blocking request off the main thread.
				timer = new Timer();
				timer.schedule(new FeedBackTask(), 0);
				break;
			}
		}
	}
	
	@Override
	public void themeChange()
	{
		super.themeChange();
		
		// themeColor comes from BaseActivity; this needs the views found in onCreate, which is why
		// onCreate calls it last.
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_submit.setBackgroundColor(Color.parseColor(themeColor));
	}
	
	private void sendHandlerMessage(int what)
	{
		Message message = feedbackHandler.obtainMessage();
		message.what = what;
		feedbackHandler.sendMessage(message);
	}
	
	private class FeedBackTask extends TimerTask
	{
		
		@Override
		public void run()
		{
			// 后台线程中显示Toast需要Looper
			Looper.prepare();
			
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			// Blocks this timer thread until MyHttp returns the response body as a string.
			String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_FEEDBACK, postdata);
			
			if (!TextUtils.isEmpty(content))
			{
				try
				{
					JSONObject jsonObject = new JSONObject(content);
					String isSuccess = jsonObject.getString("returns");
					// Any "returns" value other than "0" counts as success; "0" shows the server's
					// own message. A missing key throws JSONException, which still dismisses the
					// progress dialog.
					if (!isSuccess.equals("0"))
					{
						sendHandlerMessage(MSG_SUCCESS);
						ToastUtil.showToast("反馈成功！", FeedbackActivity.this);
					}
					else
					{
						ToastUtil.showToast(jsonObject.getString("message"), FeedbackActivity.this);
					}
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			}
			else
			{
				// An empty response only dismisses the progress dialog and shows no toast.
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			
			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}
	}
}
