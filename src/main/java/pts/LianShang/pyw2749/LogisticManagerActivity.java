/*
 * Lists the user's logistics addresses fetched from the server, lets the user delete the selected
 * one, and opens LogisticAddActivity to add or edit an address. Network calls run in LogisticTask
 * on a fresh Timer thread, type 1 for the list and type 2 for delete. Each call stores the parsed
 * bean in a field before messaging logisticHandler, which updates the adapter on the main thread.
 * The list is reloaded in every onResume, so returning from the add or edit screen refreshes it.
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

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.LogisticListAdapter;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.LogisticsAddressBean;
import pts.LianShang.data.LogisticsAddressDelBean;
import pts.LianShang.data.LogisticsAddressListItemBean;

/**
 * 物流地址管理
 * 
 *
 */
public class LogisticManagerActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {

	/**
	 * Handler message codes sent from LogisticTask.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_ADDRESSLIST = 3;
	private static final int MSG_DEL_ADDRESSLIST = 4;
	
	private SaveInfoService saveInfoService;
	private MyHttp getDateFromHttp;
	private Timer timer;
	private String postdata_list;
	private String postdata_del,postdata_del_prefix;
	/**
	 * Written into postdata_list once, when initview builds it.
	 */
	private int page=0;
	
	private LogisticsAddressBean logisticsAddressBean;//获取物流地址列表返回数据
	private LogisticsAddressDelBean logisticsAddressDelBean;//删除物流地址返回数据
	
	private RelativeLayout relative_title;
	private ImageView image_back;
	private Button btn_add,btn_delete;
	private ListView listView;
	private LogisticListAdapter logisticListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_manager);
		initview();
	}
	private void initview(){
		getDateFromHttp = new MyHttp(this);
		saveInfoService = new SaveInfoService(this);
		
		relative_title = (RelativeLayout) findViewById(R.id.relative_logistics_manager_1);
		listView = (ListView) findViewById(R.id.listview_logistics_manager);
		listView.setOnItemClickListener(this);
		btn_add = (Button) findViewById(R.id.btn_logistics_manager_new);
		btn_delete = (Button) findViewById(R.id.btn_logistics_manager_delete);
		btn_add.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		
		themeChange();
		
		// Both request bodies are built once with the token stored at creation time; the delete
		// body gets the chosen address id appended per request.
		postdata_list = "appkey=" + Interfaces.appKey + "&token="
				+ saveInfoService.getData("token") + "&page=" + page;
		postdata_del_prefix = "appkey=" + Interfaces.appKey + "&token="
				+ saveInfoService.getData("token");
	}
	@Override
	protected void onResume() {
		super.onResume();
		timer = new Timer();
		// Runs on each resume, including the first, after a 380 ms delay; a new Timer, and so a
		// new thread, is created each time.
		timer.schedule(new LogisticTask(1), 380);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_logistics_manager_new:
			Intent addIntent = new Intent(this, LogisticAddActivity.class);
			addIntent.putExtra("isadd", true);
			startActivity(addIntent);
			break;
		case R.id.btn_logistics_manager_delete:
			if(logisticListAdapter!=null){
				// getDelPos returns -1 when no row is marked for deletion; otherwise the marked
				// item's id is appended, e.g. the prefix plus "&id=12".
				if(logisticListAdapter.getDelPos()!=-1){
					postdata_del = postdata_del_prefix
							+ "&id="
							+ ((LogisticsAddressListItemBean) logisticListAdapter
							.getItem(logisticListAdapter.getDelPos()))
							.getId();
					timer = new Timer();
					// Delete runs immediately, with no delay.
					timer.schedule(new LogisticTask(2), 0);
				}else{
					ToastUtil.showToast("请选择要删除的地址!", this);
				}
			}
			break;

		default:
			break;
		}
	}
	private class LogisticTask extends TimerTask{
		private int type;
		public LogisticTask(int which){
			this.type = which;
		}
		@Override
		public void run() {
			String content;
			// Each task runs on its own Timer thread, so prepare is called once per thread; the
			// looper lets ToastUtil show toasts from this background thread.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1://物流地址列表
				content = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_LOGISTIC_ADDRESS_LIST, postdata_list);
				if (!TextUtils.isEmpty(content)) {
					logisticsAddressBean = ParseData.parseLogisticAddressList(content);
					if (logisticsAddressBean != null) {
						// A returns value of "0" is treated as failure: the server message is
						// shown and the progress dialog closed; any other value counts as success.
						if (logisticsAddressBean.getReturns().equals("0")) {
							ToastUtil.showToast(logisticsAddressBean.getMessage(),
									LogisticManagerActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							// The parsed list stays in logisticsAddressBean, which the handler
							// reads when it receives this message.
							sendHandlerMessage(MSG_ADDDATA_ADDRESSLIST);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			case 2://删除物流地址
				content = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_LOGISTIC_ADDRESS_DEL, postdata_del);
				if (!TextUtils.isEmpty(content)) {
					logisticsAddressDelBean = ParseData.parseLogisticAddressDel(content);
					if (logisticsAddressDelBean != null) {
						if (logisticsAddressDelBean.getReturns().equals("0")) {
							ToastUtil.showToast(logisticsAddressDelBean.getMessage(),
									LogisticManagerActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							ToastUtil.showToast("删除地址成功！",
									LogisticManagerActivity.this);
							// The handler then removes the deleted row locally through the adapter
							// instead of reloading the list.
							sendHandlerMessage(MSG_DEL_ADDRESSLIST);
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
	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_add.setBackgroundColor(Color.parseColor(themeColor));
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(logisticListAdapter!=null){
			Intent intent = new Intent(this, LogisticAddActivity.class);
			intent.putExtra("isadd", false);
			// Opens the edit form for the tapped address, passing its id; the list reloads in
			// onResume when that screen closes.
			intent.putExtra("id", ((LogisticsAddressListItemBean) logisticListAdapter.getItem(position)).getId());
			startActivity(intent);
		}
	}
	public void sendHandlerMessage(int what){
		Message msg = logisticHandler.obtainMessage();
		msg.what = what;
		logisticHandler.sendMessage(msg);
	}
	
	private Handler logisticHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_ADDRESSLIST:
				dismissProgress();
				// The adapter is created on the first successful load and reused afterwards, with
				// its items replaced by the newly fetched list.
				if(logisticListAdapter==null){
					logisticListAdapter = new LogisticListAdapter(LogisticManagerActivity.this, 
							logisticsAddressBean.getList_itemBeans());
					listView.setAdapter(logisticListAdapter);
				}else{
					logisticListAdapter.updataList(logisticsAddressBean.getList_itemBeans());
				}
				break;
			case MSG_DEL_ADDRESSLIST:
				dismissProgress();
				if(logisticListAdapter!=null){
					logisticListAdapter.del();
				}
				break;
				default:
					break;
			}
		};
	};
}
