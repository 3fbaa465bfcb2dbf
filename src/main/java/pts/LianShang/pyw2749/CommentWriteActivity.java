/*
 * Lets a logged-in user rate and review a product from an order, then posts the review. The
 * product and order ids from the intent form a fixed body prefix in initview. Each send click
 * checks the stored token, a rating of at least one star and non-empty text, then starts
 * CommentTask on a new Timer. The task posts progress and sends the review. A returns value of "0"
 * shows the server's message and dismisses the progress; any other parsed reply shows a success
 * toast and closes the screen.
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcCommentBean;
import pts.LianShang.data.PdcCommentListBean;

public class CommentWriteActivity extends BaseActivity implements View.OnClickListener{
	private MyHttp getDateFromHttp;
	private SaveInfoService saveInfoService;
	private Timer timer;
	private ImageView imageView_back;
	private RelativeLayout relative_title;
	private String postdata_sendcomment;
	/**
	 * Built once in initview; each send appends the token, rating and text to it.
	 */
	private String postdata_sendcomment_prefix;
	private PdcCommentBean pdcCommentBean;
	private PdcCommentListBean pdcCommentListBean;
	private Button btn_comment;
	private RatingBar ratingBar;
	private EditText edit_comment;
	private String orderId;
	private String productId;
	
	private static final int MSG_PROGRESS_SHOW=1;
	private static final int MSG_PROGRESS_DISMISS=2;
	private static final int MSG_COMMENT_SUCCESS=4;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_pin_jia);
		ActivityManager.getInstance().addActivity(this);
        initview();
	}
	
	private void initview(){
		getDateFromHttp=new MyHttp(this);
		saveInfoService=new SaveInfoService(this);
		relative_title=(RelativeLayout)findViewById(R.id.relative_comment_1);
		imageView_back=(ImageView)findViewById(R.id.image_back);
		imageView_back.setOnClickListener(this);
		btn_comment=(Button)findViewById(R.id.btn_comment_send);
		btn_comment.setOnClickListener(this);
		ratingBar=(RatingBar)findViewById(R.id.comit_ratingBar);
		edit_comment=(EditText)findViewById(R.id.edit_comment);
		orderId=getIntent().getStringExtra("orderId");
		productId=getIntent().getStringExtra("id");
		postdata_sendcomment_prefix=new StringBuilder("appkey=").append(Interfaces.appKey)
				.append("&id=").append(productId)
				.append("&orderId=").append(orderId).toString();
		themeChange();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_comment_send:
			// The token is saved at login; an empty value means nobody is logged in.
			String token=saveInfoService.getData("token");
			if(!TextUtils.isEmpty(token)){
				// A rating below one star, such as zero or half a star, is rejected before any
				// request is made.
				if(ratingBar.getRating()<1){
					ToastUtil.showToast("请评价星级！", CommentWriteActivity.this);
					return;
				}
				String content=edit_comment.getText().toString();
				if(TextUtils.isEmpty(content)){
					ToastUtil.showToast("评论内容不能为空！", CommentWriteActivity.this);
					return;
				}
				postdata_sendcomment=new StringBuilder(postdata_sendcomment_prefix)
						.append("&token=").append(token)
						.append("&num=").append(ratingBar.getRating()*2)
					    .append("&pinglun=").append(Uri.encode(content)).toString();
				// Each valid click creates its own Timer and sends its own request.
				timer=new Timer();
				timer.schedule(new CommentTask(), 0);
			}
			else{
				ToastUtil.showToast("请用户先登录！", this);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_comment.setBackgroundColor(Color.parseColor(themeColor));
	}
	
	
	private Handler commentHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			// On success the progress is hidden first, then the toast is shown, then the screen is
			// closed.
			case MSG_COMMENT_SUCCESS:
				dismissProgress();
				ToastUtil.showToast("评论成功！", CommentWriteActivity.this);
				finish();
				break;
			default:
				break;
			}
		}
	};
	private void sendHandlerMessage(int what){
		Message msg=commentHandler.obtainMessage();
		msg.what=what;
		commentHandler.sendMessage(msg);
	}
	private class CommentTask extends TimerTask{
		@Override
		public void run() {
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String content=getDateFromHttp.obtainDataForPost(Interfaces.URL_PDC_COMMENT, postdata_sendcomment);
			if(!TextUtils.isEmpty(content)){
				pdcCommentBean=ParseData.parsePdcComment(content);
				if(pdcCommentBean!=null){
					// The server's message is shown from the timer thread, which has the Looper
					// prepared at the start of run.
					if(pdcCommentBean.getReturns().equals("0")){
						ToastUtil.showToast(pdcCommentBean.getMessage(), CommentWriteActivity.this);
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
					else{
						// Any returns value other than "0" counts as success.
						sendHandlerMessage(MSG_COMMENT_SUCCESS);
					}
				}
				else{
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			}
			else{
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}
	}
}
