/*
 * Loads the user's delivery addresses from the address-list endpoint on a Timer thread soon after
 * creation, shows them in a ListView, and returns the tapped one to the caller. initview builds
 * the POST body from the stored token and page 0, then schedules LogisticTask with a 380 ms delay.
 * The task sends progress and result codes to logisticHandler, which creates the adapter on the
 * first data and updates it after that. Tapping a row sets RESULT_OK with id, name, tel and
 * address extras and finishes.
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

import pts.LianShang.adapter.SureOrderAddressSelectListAdapter;
import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.LogisticsAddressBean;
import pts.LianShang.data.LogisticsAddressListItemBean;

/**
 * 确认订单--选择收货地址
 * 
 */

public class MemberSureOrderAddressSelectActivity extends BaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView image_back;
	private RelativeLayout relative_title;
	private ListView listView;
	private SureOrderAddressSelectListAdapter addressSelectListAdapter;
	private SaveInfoService saveInfoService;
	private MyHttp getDateFromHttp;
	private Timer timer;
	private String postdata_list;
	/**
	 * Written by LogisticTask on the Timer thread and read by logisticHandler on the main thread
	 * once MSG_ADDDATA_ADDRESSLIST arrives.
	 */
	private LogisticsAddressBean logisticsAddressBean;
	private Button btn_add, btn_delete;

	/**
	 * Always 0 here; it is baked into postdata_list once in initview.
	 */
	private int page = 0;

	private final static int MSG_PROGRESS_SHOW = 1;
	private final static int MSG_PROGRESS_DISMISS = 2;
	private final static int MSG_ADDDATA_ADDRESSLIST = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_manager);
		ActivityManager.getInstance().addActivity(this);
		initview();
	}

	/** 初始化控件 */
	private void initview() {
		getDateFromHttp = new MyHttp(this);
		saveInfoService = new SaveInfoService(this);
		relative_title = (RelativeLayout) findViewById(R.id.relative_logistics_manager_1);
		listView = (ListView) findViewById(R.id.listview_logistics_manager);
		listView.setOnItemClickListener(this);
		btn_add = (Button) findViewById(R.id.btn_logistics_manager_new);
		btn_delete = (Button) findViewById(R.id.btn_logistics_manager_delete);
		btn_add.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		// Delete is hidden; this screen only picks or adds addresses.
		btn_delete.setVisibility(View.GONE);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);

		themeChange();

		postdata_list = "appkey=" + Interfaces.appKey + "&token="
				+ saveInfoService.getData("token") + "&page=" + page;
		timer = new Timer();
		// Runs once on the Timer's thread after 380 ms; nothing else schedules a fetch.
		timer.schedule(new LogisticTask(1), 380);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_logistics_manager_new: {
			Intent intent = new Intent(
					MemberSureOrderAddressSelectActivity.this,
					LogisticAddActivity.class);
			intent.putExtra("isadd", true);// 单纯的添加收货地址
			// Started without a result request, so this screen learns nothing from the add screen.
			startActivity(intent);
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
		btn_add.setBackgroundColor(Color.parseColor(themeColor));
	}

	/** 点击选择收货地址 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter stays null until the first successful load, so taps before then do nothing.
		if (addressSelectListAdapter != null) {
			Intent intent = new Intent();
			LogisticsAddressListItemBean itemBean = (LogisticsAddressListItemBean) addressSelectListAdapter
					.getItem(position);
			// These extra keys are what the caller reads back from the result intent.
			intent.putExtra("address_id", itemBean.getId());
			intent.putExtra("address_name", itemBean.getName());
			intent.putExtra("address_tel", itemBean.getTel());
			intent.putExtra("address_address", itemBean.getAddress());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/** 获取地址列表的线程 */
	private class LogisticTask extends TimerTask {

		private int type;

		public LogisticTask(int which) {
			this.type = which;
		}

		@Override
		public void run() {
			// Gives the Timer thread its own Looper before the work starts.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1: {
				String content = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_LOGISTIC_ADDRESS_LIST, postdata_list);
				if (!TextUtils.isEmpty(content)) {
					logisticsAddressBean = ParseData
							.parseLogisticAddressList(content);
					if (logisticsAddressBean != null) {
						// A returns value of "0" shows the server's message and hides progress;
						// any other value hands the parsed list to the handler.
						if (logisticsAddressBean.getReturns().equals("0")) {
							ToastUtil
									.showToast(
											logisticsAddressBean.getMessage(),
											MemberSureOrderAddressSelectActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							sendHandlerMessage(MSG_ADDDATA_ADDRESSLIST);
						}

					} else {
						// TODO 解析为null
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					// TODO 服务器错误
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			}
				break;

			default:
				break;
			}

			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}

	}

	private Handler logisticHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;

			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_ADDRESSLIST: {
				dismissProgress();
				// The first load creates and attaches the adapter; later loads pass the new list
				// to updataList instead.
				if (addressSelectListAdapter == null) {
					addressSelectListAdapter = new SureOrderAddressSelectListAdapter(
							MemberSureOrderAddressSelectActivity.this,
							logisticsAddressBean.getList_itemBeans());
					listView.setAdapter(addressSelectListAdapter);
				} else {
					addressSelectListAdapter.updataList(logisticsAddressBean
							.getList_itemBeans());
				}

			}
				break;

			default:
				break;
			}
		}
	};

	/** 发送异步消息 */
	public void sendHandlerMessage(int what) {
		// Reuses a pooled Message and queues it to the main-thread handler, whichever thread calls
		// it.
		Message msg = logisticHandler.obtainMessage();
		msg.what = what;
		logisticHandler.sendMessage(msg);
	}

}
