/*
 * Shows the signed-in user's followed shops in a list, with pull-to-refresh paging and removal of
 * single items. Each network call runs on a new Timer thread as a ShopCollectListTask. Its type
 * picks one of three jobs: load the first page, delete an item, or load the next page. The task
 * posts to the server and parses the reply into a shared bean field. It then sends a message code
 * to pdcCollectHanlder, which updates the adapter and the refresh view on the main thread. The
 * main thread writes the request strings, page and delete_pos before scheduling, and the task
 * reads them.
 */
package pts.LianShang.pyw2749;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.ShopCollectGridAdapter;
import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcCollectBean;
import pts.LianShang.data.ShopCollectListBean;
import pts.LianShang.data.ShopCollectListItemBean;
import pts.LianShang.widget.PullToRefreshView;

/**
 * 会员中心-关注
 * 商圈收藏列表
 */
public class ShopCollectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ShopCollectGridAdapter.OnCollectListDeleteListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{

	private SaveInfoService saveInfoService;
	private ImageView image_back;
	private Button btn_edit;
	private ListView gridView;
	private ShopCollectListBean shopCollectListBean;
	private PdcCollectBean shopCollectBean;
	private ShopCollectGridAdapter shopCollectGridAdapter;
	private PullToRefreshView refreshview;
	/**
	 * Zero-based page index sent as "page" in the list request. Header refresh resets it to 0, and
	 * only a footer refresh that passes the rows check increases it.
	 */
	private int page = 0;
	private MyHttp getDateFromHttp;
	private Timer timer;
	private RelativeLayout relative_title;
	
	private String postdata_collectlist;  
	private String postdata_delete;
	/**
	 * Adapter position to remove once the server confirms the delete in MSG_DELETE_COLLECT.
	 */
	private int delete_pos;
	/**rows 总页数*/
	private int rows;
	
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	
	private static final int MSG_ADDDATA_COLLECTLIST = 3; //获取商圈关注列表完成
	private static final int MSG_DELETE_COLLECT = 4; //删除关注商圈完成
	private static final int MSG_ADDDATA_ADD = 5;//加载更多商圈关注完成
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_collect);
		
		//加进页面管理
		ActivityManager.getInstance().addActivity(this);
		
		initview();
	}
	
	private void initview(){
		getDateFromHttp = new MyHttp(this);
		saveInfoService = new SaveInfoService(this);
		
		relative_title = (RelativeLayout) findViewById(R.id.relative_shop_collect_title);
		
		refreshview = (PullToRefreshView) findViewById(R.id.refreshview);
		refreshview.setOnFooterRefreshListener(this);
		refreshview.setOnHeaderRefreshListener(this);
		
		btn_edit = (Button) findViewById(R.id.btn_shopcollect_edit);
		btn_edit.setOnClickListener(this);
		
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		
		gridView = (ListView) findViewById(R.id.gridview_shopcollect);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

		 themeChange();

		// The first load asks for page 0. With zero delay, the request starts at once on the
		// timer's thread, not the UI thread.
		postdata_collectlist = "appkey=" + Interfaces.appKey + "&token=" + saveInfoService.getData("token") + "&page=" + page;

		timer = new Timer();
		timer.schedule(new ShopCollectListTask(1), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 退出当前acty
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_shopcollect_edit:
			// The button label is the only edit-mode state: "编辑" means not editing and "完成" means
			// editing. Before the first list load the adapter is null, so only the label toggles.
			if (btn_edit.getText().equals("编辑")) {
				btn_edit.setText("完成");
				if (shopCollectGridAdapter != null)
					shopCollectGridAdapter.setDeleteBtnVisible();
			} else if (btn_edit.getText().equals("完成")) {
				btn_edit.setText("编辑");
				if (shopCollectGridAdapter != null)
					shopCollectGridAdapter.setDeleteBtnInvisible();
			}
			break;
		}

	}
	
	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}
	
	/**
	 * gridview item 的点击事件
	 * 进入商圈/商家详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(shopCollectGridAdapter != null){
			Intent intent = new Intent(this, ShopDetailActivity.class);
			// The clicked row's item id is passed to the detail screen as the "id" extra.
			intent.putExtra("id", ((ShopCollectListItemBean)shopCollectGridAdapter.getItem(position)).getId());
			startActivity(intent);
		}
	}
	
	/**Handler 发送*/
	private void sendHandlerMessage(int msgCode) {
		// The timer thread can call this because sendMessage queues the message for the handler's
		// own thread, the one that created it.
		Message msg = pdcCollectHanlder.obtainMessage();
		msg.what = msgCode;
		pdcCollectHanlder.sendMessage(msg);
	}
	
	@Override
	public void onDelete(int pos) {
		// The bounds check ignores a position that no longer exists in the adapter.
		if(shopCollectGridAdapter != null && shopCollectGridAdapter.getCount()>pos){
			ShopCollectListItemBean itemBean = (ShopCollectListItemBean) shopCollectGridAdapter.getItem(pos);
			postdata_delete = "appkey=" + Interfaces.appKey + "&id="+itemBean.getId() + "&token=" + saveInfoService.getData("token") + "&type=del&action=partner";
			
			timer = new Timer();
			timer.schedule(new ShopCollectListTask(2), 0);
			delete_pos = pos;
		}
	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(shopCollectGridAdapter != null)
			shopCollectGridAdapter.release();
	}
	
	/**Hanlder*/
	private Handler pdcCollectHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				
				showProgress();
				break;

			case MSG_PROGRESS_DISMISS:
				
				dismissProgress();
				break;

			case MSG_ADDDATA_COLLECTLIST://获取商圈关注列表完成
				
				dismissProgress();
				refreshview.onHeaderRefreshComplete();
				if(shopCollectGridAdapter == null){
					// rows is set only when the adapter is first created, so later header
					// refreshes do not change the paging limit that onFooterRefresh checks.
					rows = Integer.valueOf(shopCollectListBean.getRows());
					shopCollectGridAdapter = new ShopCollectGridAdapter(ShopCollectActivity.this, shopCollectListBean.getList_collectList(), ShopCollectActivity.this);
					gridView.setAdapter(shopCollectGridAdapter);
				}else{
					// A header refresh has reloaded page 0, and its list is handed to the existing
					// adapter.
					shopCollectGridAdapter.updata(shopCollectListBean.getList_collectList());
				}
				break;
			case MSG_DELETE_COLLECT://删除关注商圈完成
				
				dismissProgress();
				if(shopCollectGridAdapter != null){
					// The row is removed locally only after the server reply was non-empty, parsed
					// and had returns other than "0".
					shopCollectGridAdapter.delete(delete_pos);
				}
				break;
			case MSG_ADDDATA_ADD://加载更多商圈关注完成
				
				dismissProgress();
				refreshview.onFooterRefreshComplete();
				if(shopCollectGridAdapter != null)
					shopCollectGridAdapter.addmore(shopCollectListBean.getList_collectList());
				break;
			}
		}
	};
	
	/*上拉加载更多数据*/
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With rows 3, page 0 loads page 1 and page 1 loads page 2. At page 2 the test 3>2+1
		// fails, so no request is made and the "no more" toast shows.
		if(rows>page+1){
			page++;
			postdata_collectlist = "appkey=" + Interfaces.appKey + "&token=" + saveInfoService.getData("token") + "&page=" + page;
			timer = new Timer();
			timer.schedule(new ShopCollectListTask(3), 0);
		}else{
			// post runs the runnable on the UI thread. It waits 300 ms, then closes the footer and
			// shows the toast.
			refreshview.post(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					refreshview.onFooterRefreshComplete();
					Toast.makeText(ShopCollectActivity.this, "没有更多数据了~", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/*重新加载*/
	@Override
	public void onHeaderRefresh(PullToRefreshView pullToRefreshView) {
		// Resetting page makes later footer loads count up from the first page again.
		page = 0;
		postdata_collectlist = "appkey=" + Interfaces.appKey + "&token=" + saveInfoService.getData("token") + "&page=" + page;
		timer = new Timer();
		timer.schedule(new ShopCollectListTask(1), 0);
	}
	
	/**Timer
	 * 1：获取商圈关注列表
	 * 2：删除关注商圈/商家
	 * 3: 加载更多
	 * */
	private class ShopCollectListTask extends TimerTask {

		/**
		 * 1 loads the list, 2 deletes, 3 appends the next page. Each run first sends
		 * MSG_PROGRESS_SHOW.
		 */
		private int type;
		
		public ShopCollectListTask(int which){
			this.type = which;
		}
		
		@Override
		public void run() {
			// Gives this timer thread a Looper before any work is done on it.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch(type){
			case 1:
				// An empty reply, a null parse or returns "0" all end in MSG_PROGRESS_DISMISS
				// without touching the adapter. Only the "0" case also shows the server's message.
				String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_SHOP_COLLECTLIST, postdata_collectlist);
				if (!TextUtils.isEmpty(content)) {
					shopCollectListBean = ParseData.parseShopCollectList(content);
					if (shopCollectListBean != null) {
						if (shopCollectListBean.getReturns().equals("0")) {
							ToastUtil.showToast(shopCollectListBean.getMessage(), ShopCollectActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							sendHandlerMessage(MSG_ADDDATA_COLLECTLIST);//获取商圈关注列表完成
						}
					}else{
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				}else{
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			case 2:
				// The delete posts postdata_delete to a separate endpoint, and its reply is parsed
				// as a PdcCollectBean.
				String content2 = getDateFromHttp.obtainDataForPost(Interfaces.URL_PDCCOLLECT, postdata_delete);
				if (!TextUtils.isEmpty(content2)) {
					shopCollectBean = ParseData.parsePdcCollect(content2);
					if (shopCollectBean != null) {
						if (shopCollectBean.getReturns().equals("0")) {
							ToastUtil.showToast(shopCollectBean.getMessage(), ShopCollectActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							sendHandlerMessage(MSG_DELETE_COLLECT);//删除关注商圈/商家
						}
					}else{
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				}else{
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			case 3:
				// Same request and checks as case 1. The difference is the success message, which
				// makes the handler append rather than replace.
				String content3 = getDateFromHttp.obtainDataForPost(Interfaces.URL_SHOP_COLLECTLIST, postdata_collectlist);
				if (!TextUtils.isEmpty(content3)) {
					shopCollectListBean = ParseData.parseShopCollectList(content3);
					if (shopCollectListBean != null) {
						if (shopCollectListBean.getReturns().equals("0")) {
							ToastUtil.showToast(shopCollectListBean.getMessage(), ShopCollectActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							sendHandlerMessage(MSG_ADDDATA_ADD);//加载更多商圈关注完成
						}
					}else{
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				}else{
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			}
			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}

	}
}
