/*
 * Shows the comment list for one news item, whose id comes from the "id" intent extra, and lets a
 * logged-in user post a new comment. Network work runs on Timer threads in CommentTask: type 1
 * loads the list shortly after creation, and type 2 posts the typed text when the send button is
 * pressed. Each task stores its parsed result in a field and then sends a message code to
 * commentHandler, which updates the progress dialog, the adapter and the input box on the main
 * thread. Because the handler reads those fields, a task must assign them before it sends the
 * message.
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.NewsCommentListAdapter;
import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.NewsCommentBean;
import pts.LianShang.data.NewsCommentListBean;
import pts.LianShang.data.NewsCommentListItemBean;
import pts.LianShang.util.SystemUtils;

/**
 * 新闻评论
 */
public class NewsCommentActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout relative_title;
	private ImageView image_back;
	private EditText edit_comment;
	private Button btn_comment;

	private MyHttp getDateFromHttp;
	private SaveInfoService saveInfoService;

	private Timer timer;

	// 评论列表展示
	private ListView listView;
	private NewsCommentListAdapter newsCommentListAdapter;
	private NewsCommentListBean newsCommentListBean;

	// 评论列表数据
	private int page = 0;
	/**
	 * page is read only when this string is built in initview, so later changes to page do not
	 * reach the request.
	 */
	private String postdata_commentlist;

	// 评论数据
	private String postdata_sendcomment;
	/**
	 * Holds the appkey and news id; onClick appends the token and the encoded comment to form
	 * postdata_sendcomment.
	 */
	private String postdata_sendcomment_1;
	private NewsCommentBean newsCommentBean;

	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_COMMENTLIST = 3;
	private static final int MSG_COMMENT_SUCCESS = 4;

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and handleMessage can touch views even though the messages come from timer threads.
	 */
	private Handler commentHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;

			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;

			case MSG_ADDDATA_COMMENTLIST:
				dismissProgress();
				// initview already installs an empty adapter, so here updata normally swaps in the
				// freshly loaded list.
				if (newsCommentListAdapter == null) {
					newsCommentListAdapter = new NewsCommentListAdapter(
							NewsCommentActivity.this,
							newsCommentListBean.getList());
					listView.setAdapter(newsCommentListAdapter);
				} else {
					newsCommentListAdapter.updata(newsCommentListBean.getList());
				}
				break;

			case MSG_COMMENT_SUCCESS:
				dismissProgress();
				// 收起输入法（在主线程上；没有得到焦点的视图时不必收）
				View v = getCurrentFocus();
				if (v != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}

				// 更新评论列表
				NewsCommentListItemBean newsCommentListItemBean = new NewsCommentListItemBean();
				newsCommentListItemBean
						.setName(saveInfoService.getData("name"));
				newsCommentListItemBean
						.setPinglun(edit_comment.getText().toString());
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				newsCommentListItemBean.setTime(sdf1.format(System
						.currentTimeMillis()));
				if (newsCommentListAdapter != null) {
					newsCommentListAdapter.addone(newsCommentListItemBean);
				} else {
					List<NewsCommentListItemBean> list = new ArrayList<NewsCommentListItemBean>();
					list.add(newsCommentListItemBean);
					newsCommentListAdapter = new NewsCommentListAdapter(
							NewsCommentActivity.this, list);
					listView.setAdapter(newsCommentListAdapter);
				}

				// Cleared only after the text was copied into the new item above; clearing first
				// would add an empty comment.
				edit_comment.setText("");
				listView.setSelection(0);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_comment);
		ActivityManager.getInstance().addActivity(this);
		initview();
	}

	private void initview() {
		getDateFromHttp = new MyHttp(NewsCommentActivity.this);
		saveInfoService = new SaveInfoService(NewsCommentActivity.this);

		relative_title = (RelativeLayout) findViewById(R.id.relative_comment_1);

		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listview_news_comment);
		newsCommentListAdapter = new NewsCommentListAdapter(
				NewsCommentActivity.this);
		listView.setAdapter(newsCommentListAdapter);

		btn_comment = (Button) findViewById(R.id.btn_news_comment_send);
		btn_comment.setOnClickListener(this);

		edit_comment = (EditText) findViewById(R.id.edit_news_comment);

		// Must run after relative_title and btn_comment are looked up, since themeChange colors
		// both.
		themeChange();

		// 评论列表拼字符串
		postdata_commentlist = "appkey=" + Interfaces.appKey + "&id="
				+ getIntent().getStringExtra("id") + "&page=" + page;

		// 评论拼字符串
		postdata_sendcomment_1 = "appkey=" + Interfaces.appKey + "&id="
				+ getIntent().getStringExtra("id");

		timer = new Timer();
		timer.schedule(new CommentTask(1), 380);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		case R.id.btn_news_comment_send:
			// A non-empty saved token counts as logged in; without it, or with empty text, only a
			// toast is shown and no request is made.
			if (!TextUtils.isEmpty(saveInfoService.getData("token"))) {
				if (!TextUtils.isEmpty(edit_comment.getText().toString())) {
					// 拼接发表评论字符串
					postdata_sendcomment = postdata_sendcomment_1
							+ "&token="
							+ saveInfoService.getData("token")
							+ "&pinglun="
							+ Uri.encode(edit_comment.getText()
									.toString());
					// postdata_sendcomment is assigned above before scheduling, because the task
					// reads that field when it runs.
					timer = new Timer();
					timer.schedule(new CommentTask(2), 0);
				} else {
					ToastUtil.showToast("评论内容不能为空！", NewsCommentActivity.this);
				}
			} else {
				ToastUtil.showToast("请用户先登录！", NewsCommentActivity.this);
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

	// 新闻评论
	private class CommentTask extends TimerTask {
		/**
		 * 1 loads the comment list and 2 posts a comment; for any other value run sends only the
		 * progress message.
		 */
		private int type;

		public CommentTask(int i) {
			type = i;
		}

		@Override
		public void run() {
			// Gives this timer thread a looper, so ToastUtil.showToast, which is called from here
			// when the server rejects a comment, runs on a thread that has one.
			Looper.prepare();

			sendHandlerMessage(MSG_PROGRESS_SHOW);

			switch (type) {
			case 1:
				// 评论列表
				String content_list = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_NEWS_COMMNET_LIST, postdata_commentlist);
				if (!TextUtils.isEmpty(content_list)) {
					newsCommentListBean = ParseData.parseNewsCommentList(content_list);
					if (newsCommentListBean == null
							|| newsCommentListBean.getCount().equals("0")) {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					} else {
						sendHandlerMessage(MSG_ADDDATA_COMMENTLIST);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;

			case 2:
				// 发表评论
				String str = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_NEWS_COMMENT, postdata_sendcomment);
				if (!TextUtils.isEmpty(str)) {
					newsCommentBean = ParseData.parseNewsComment(str);
					if (newsCommentBean != null) {
						// A returns value of "0" marks a rejected post: the server's message is
						// shown, and the list and input box stay unchanged. Any other value counts
						// as success and lets the handler append the comment locally.
						if (newsCommentBean.getReturns().equals("0")) {
							ToastUtil.showToast(newsCommentBean.getMessage(),
									NewsCommentActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							sendHandlerMessage(MSG_COMMENT_SUCCESS);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;

			default:
				break;
			}

			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}
	}

	/**
	 * 发送handler消息类型
	 * 
	 * @param what
	 */
	private void sendHandlerMessage(int what) {
		Message msg = commentHandler.obtainMessage();
		msg.what = what;
		commentHandler.sendMessage(msg);
	}

	// 点击空白区域 隐藏软键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a finger down, SystemUtils.isShouldHideInput decides from the focused view and the
		// touch whether to close the keyboard; the event is then dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (SystemUtils.isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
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
