/*
 * Shows the comments for one item, whose id comes from the intent extra "id". initview builds the
 * POST body for page 0 and at once starts CommentTask on a Timer thread. The task posts a
 * show-progress message, fetches and parses the list into pdcCommentListBean, then posts either
 * add-data or dismiss. commentHandler, created on the main thread, handles those messages: it
 * hides the progress and creates the adapter the first time, or updates it after that.
 */
package pts.LianShang.pyw2749;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.CommentListAdapter;
import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcCommentListBean;

public class CommentListActivity extends BaseActivity implements View.OnClickListener{
	private CommentListAdapter commentListAdapter;
	private MyHttp getDateFromHttp;
	private ImageView imageView_back;
	private ListView list_comment;
	private RelativeLayout relative_title;
	private Timer timer;
	private String postdata_commentlist;
	/**
	 * Read only once, when the body is built, so the request here always asks for page 0.
	 */
	private int page=0;	
	private PdcCommentListBean pdcCommentListBean;
	
	private static final int MSG_PROGRESS_SHOW=1;
	private static final int MSG_PROGRESS_DISMISS=2;
	private static final int MSG_ADDDATA_COMMENTLIST=3;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		ActivityManager.getInstance().addActivity(this);
		
        initview();
	}
	
	private void initview(){
		getDateFromHttp=new MyHttp(this);
		relative_title=(RelativeLayout)findViewById(R.id.relative_comment_1);
		imageView_back=(ImageView)findViewById(R.id.image_back);
		imageView_back.setOnClickListener(this);
		list_comment=(ListView)findViewById(R.id.listview_comment);
		themeChange();
		postdata_commentlist=new StringBuilder("appkey=").append(Interfaces.appKey)
				.append("&id=").append(getIntent().getStringExtra("id"))
				.append("&page=").append(page).toString();
		timer=new Timer();
		timer.schedule(new CommentTask(), 0);
	}
	private class CommentTask extends TimerTask{
		@Override
		public void run() {
			// Gives the timer thread its own Looper; the quit-then-loop pair at the end lets run
			// return straight after.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String content=getDateFromHttp.obtainDataForPost(Interfaces.URL_PDC_COMMENTLIST, postdata_commentlist);
			if(!TextUtils.isEmpty(content)){
				pdcCommentListBean=ParseData.parsePdcCommentList(content);
				// A count of "0" means no comments, so only the progress is dismissed and no
				// adapter is made.
				if(pdcCommentListBean!=null&&!pdcCommentListBean.getCount().equals("0")){
					sendHandlerMessage(MSG_ADDDATA_COMMENTLIST);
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
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}
	
	private Handler commentHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADDDATA_COMMENTLIST:
				dismissProgress();
				// The first data creates the adapter; any later data goes through updata instead.
				if(commentListAdapter==null){
					commentListAdapter=new CommentListAdapter(CommentListActivity.this, pdcCommentListBean.getList());
					list_comment.setAdapter(commentListAdapter);
				}
				else{
					commentListAdapter.updata(pdcCommentListBean.getList());
				}
				break;
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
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
}
