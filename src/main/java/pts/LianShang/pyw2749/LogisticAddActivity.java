/*
 * Lets a user enter a shipping address and either create it or update an existing one on the
 * server, chosen by the "isadd" intent extra. Network requests run as TimerTasks on the Timer's
 * background thread. They reach the UI thread only through logisticHandler, by sending progress
 * messages, posting toasts as Runnables, and sending a message that fills the form from a loaded
 * detail. Province, city and district are kept twice: as ids sent to the server and as names shown
 * in tv_area. Both are set either by the city picker's result or by the detail load.
 */
package pts.LianShang.pyw2749;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.LogisticsAddressAddBean;
import pts.LianShang.data.LogisticsAddressDetailBean;
import pts.LianShang.database.CityDBAdapter;
import pts.LianShang.util.StringUtils;

public class LogisticAddActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView image_back;
	private EditText edit_name, edit_tel, edit_address, edit_code;
	private TextView tv_area;
	private Button btn_sure;
	private RelativeLayout relative_title;
	private MyHttp getDateFromHttp;
	private LogisticsAddressAddBean addressAddBean,addressEditBean;
	private LogisticsAddressDetailBean addressDetailBean;
	private SaveInfoService saveInfoService;
	/**
	 * Form-encoded request bodies are built on the UI thread right before their task is scheduled,
	 * and are read later by that task on the timer thread.
	 */
	private String postdata_add, postdata_edit,postdata_detail;
	private Timer timer;
	private CityDBAdapter cityDBAdapter;
	private boolean isAdd = true;
	/**
	 * These ids are sent as sheng, city and quyu. They stay empty until the picker returns or the
	 * detail load fills them, and an empty id goes into the body unchanged.
	 */
	private String id_sheng = "", id_city = "", id_area = "";
	/**
	 * These names serve only to build the tv_area label; they are never sent.
	 */
	private String sheng = "", city = "", area = "";
	/**
	 * The id of the address being edited is appended as &id= to both the detail request and the
	 * edit request.
	 */
	private String edit_id="";

	/**
	 * MSG_ADDDATA_ADDRESS both closes the progress and fills the form, so LoadAdd sends it instead
	 * of MSG_PROGRESS_DISMISS on success.
	 */
	private static final int MSG_PROGRESS_SHOW = 1, MSG_PROGRESS_DISMISS = 2,
			MSG_ADDDATA_ADDRESS = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_edit);
		ActivityManager.getInstance().addActivity(this);
		initview();
	}

	private void initview() {
		getDateFromHttp = new MyHttp(this);
		saveInfoService = new SaveInfoService(this);
		// This local city table lets searchCityByTid turn region ids from the server back into
		// names.
		cityDBAdapter = new CityDBAdapter(this, "pts_lscy.db",
				"pts_city");
		relative_title = (RelativeLayout) findViewById(R.id.relative_logistics_edit_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		btn_sure = (Button) findViewById(R.id.btn_logistic_edit_sure);
		btn_sure.setOnClickListener(this);
		edit_name = (EditText) findViewById(R.id.edit_logistic_edit_receive);
		edit_tel = (EditText) findViewById(R.id.edit_logistic_edit_tel);
		edit_address = (EditText) findViewById(R.id.edit_logistic_edit_address);
		edit_code = (EditText) findViewById(R.id.edit_logistic_edit_postal);
		tv_area = (TextView) findViewById(R.id.tv_logistic_edit_area);
		tv_area.setOnClickListener(this);
		themeChange();
		// A single Timer owns a single background thread, so tasks scheduled on it run one after
		// another and never on the UI thread.
		timer = new Timer();
		isAdd = getIntent().getBooleanExtra("isadd", true);
		if (!isAdd) {
			// editing an existing address: load its details first
			edit_id=getIntent().getStringExtra("id");
			postdata_detail = "appkey=" + Interfaces.appKey + "&token="
					+ saveInfoService.getData("token") + "&id="
					+ edit_id;
			// The detail request runs on the timer thread after a 380 ms delay; its result reaches
			// the views through MSG_ADDDATA_ADDRESS.
			timer.schedule(new LoadAdd(), 380L);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_logistic_edit_area:
			Intent intent = new Intent(this, LogisticCitySelectActivity.class);
			startActivityForResult(intent, 401);
			break;
		case R.id.btn_logistic_edit_sure:
			// Checks run in this order, and the first one that fails shows its toast and stops the
			// save.
			String token = saveInfoService.getData("token");
			if (TextUtils.isEmpty(token)) {
				ToastUtil.showToast("请先登录帐号！", this);
				return;
			}
			String userName = edit_name.getText().toString().trim();
			String phone = edit_tel.getText().toString().trim();
			String area = tv_area.getText().toString().trim();
			String add = edit_address.getText().toString().trim();
			String code = edit_code.getText().toString().trim();
			if (StringUtils.isEmpty(userName)) {
				ToastUtil.showToast("请输入姓名！", this);
				return;
			}
			// Only this exact text counts as no region picked, so the label's initial text must
			// match it.
			if (area.equals("点击选择所在地")) {
				ToastUtil.showToast("请输入所在地区！", this);
				return;
			}
			if (StringUtils.isEmpty(add)) {
				ToastUtil.showToast("请输入详细地址！", this);
				return;
			}
			if (!StringUtils.isPhone(phone)) {
				ToastUtil.showToast("请输入格式正确的手机号！", this);
				return;
			}
			// matches() requires the whole input to fit, so only six digits with a nonzero first
			// digit pass: "100080" passes, while "012345" and "1000801" fail.
			Pattern p = Pattern.compile("[1-9]\\d{5}(?!\\d)");
			Matcher matcher = p.matcher(code);
			if (!matcher.matches()) {
				ToastUtil.showToast("请输入格式正确的邮编！", this);
				return;
			}
			if (isAdd) {
				// Name and address are percent-encoded so that spaces, & or = typed into them
				// cannot split the form body.
				postdata_add = "appkey=" + Interfaces.appKey + "&token=" + token
						+ "&name=" + Uri.encode(userName) + "&tel=" + phone + "&sheng="
						+ id_sheng + "&city=" + id_city + "&quyu=" + id_area
						+ "&address=" + Uri.encode(add) + "&code=" + code;
				timer.schedule(new addAdd(),
						0L);
			} else {
				// Carries the same fields as an add, plus the id of the address being edited.
				postdata_edit = "appkey=" + Interfaces.appKey + "&token=" + token
						+ "&name=" + Uri.encode(userName) + "&tel=" + phone + "&sheng="
						+ id_sheng + "&city=" + id_city + "&quyu=" + id_area
						+ "&address=" + Uri.encode(add) + "&code=" + code+"&id="+edit_id;
				timer.schedule(new EditAdd(),
						0L);
			}

		default:
			break;
		}
	}

	/**
	 * Opens the adapter and returns column 2 of the first matching row, or "" when there is no
	 * cursor or no row. It is called on the UI thread from the handler.
	 */
	public String searchCityByTid(String tid) {
		String result = "";
		Cursor cursor = null;
		cityDBAdapter.open();
		cursor = cityDBAdapter.selectById(tid);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = cursor.getString(2);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * A "returns" value of "0" shows the server's own message, and any other value counts as
	 * success. Every path ends with a dismiss message, which closes the progress shown at the
	 * start.
	 */
	private class addAdd extends TimerTask {

		@Override
		public void run() {
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String content = getDateFromHttp.obtainDataForPost(
					Interfaces.URL_LOGISTIC_ADDRESS_ADD, postdata_add);
			if (!TextUtils.isEmpty(content)) {
				addressAddBean = ParseData.parseLogisticAddressAdd(content);
				if (addressAddBean != null) {
					if (addressAddBean.getReturns().equals("0")) {
						showToast(addressAddBean.getMessage(),
								LogisticAddActivity.this);
					} else {
						showToast("添加地址成功！",
								LogisticAddActivity.this);
					}
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
		}

	}

	/**
	 * Mirrors addAdd, but uses postdata_edit and addressEditBean and shows a different success
	 * text.
	 */
	private class EditAdd extends TimerTask {

		@Override
		public void run() {
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String content = getDateFromHttp.obtainDataForPost(
					Interfaces.URL_LOGISTIC_ADDRESS_ADD, postdata_edit);
			if (!TextUtils.isEmpty(content)) {
				addressEditBean = ParseData.parseLogisticAddressAdd(content);
				if (addressEditBean != null) {
					if (addressEditBean.getReturns().equals("0")) {
						showToast(addressEditBean.getMessage(),
								LogisticAddActivity.this);
					} else {
						showToast("修改地址成功！",
								LogisticAddActivity.this);
					}
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 401:
			if (resultCode == RESULT_OK) {
				// The three names are joined before the emptiness test, so the fields are copied
				// only if that combined string is not empty.
				if (!TextUtils.isEmpty(data.getStringExtra("sheng")
						+ data.getStringExtra("city")
						+ data.getStringExtra("area"))) {
					sheng = data.getStringExtra("sheng");
					id_sheng = data.getStringExtra("sheng_id");
					city = data.getStringExtra("city");
					id_city = data.getStringExtra("city_id");
					area = data.getStringExtra("area");
					id_area = data.getStringExtra("area_id");
					// Names are joined with no separator. For example, a province "广东省", city
					// "深圳市" and district "南山区" show as one run of text.
					tv_area.setText(sheng + city + area);
				}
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
		btn_sure.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * On failure the task shows a toast and dismisses the progress. On success it leaves both the
	 * dismiss and the view updates to the handler, because views may only be touched on the UI
	 * thread.
	 */
	private class LoadAdd extends TimerTask {

		@Override
		public void run() {
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String content = getDateFromHttp.obtainDataForPost(
					Interfaces.URL_LOGISTIC_ADDRESS_DETAIL, postdata_detail);
			if (!TextUtils.isEmpty(content)) {
				addressDetailBean = ParseData
						.parseLogisticAddressDetail(content);
				if (addressDetailBean != null) {
					if (addressDetailBean.getReturns().equals("0")) {
						showToast(addressDetailBean.getMessage(),
								LogisticAddActivity.this);
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					} else {
						sendHandlerMessage(MSG_ADDDATA_ADDRESS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
		}

	}

	/**
	 * A Handler built without a Looper argument binds to the thread that creates the activity, the
	 * main thread. Its messages and posted Runnables therefore run where views may be changed.
	 */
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
			case MSG_ADDDATA_ADDRESS:
				dismissProgress();
				if(addressDetailBean!=null){
					edit_name.setText(addressDetailBean.getName());
					edit_tel.setText(addressDetailBean.getTel());
					id_sheng=addressDetailBean.getSheng();
					id_city=addressDetailBean.getCity();
					id_area=addressDetailBean.getQuyu();
					// Each name comes from the local table and is "" when its id is missing there,
					// so the label may show only some of the three parts.
					sheng=searchCityByTid(id_sheng);
					city=searchCityByTid(id_city);
					area=searchCityByTid(id_area);
					tv_area.setText(sheng+city+area);
					edit_address.setText(addressDetailBean.getAddress());
					edit_code.setText(addressDetailBean.getCode());
				}
				break;
			default:
				break;
			}
		}

	};

	/** 定时任务的线程没有Looper：提示交给主线程显示 */
	private void showToast(final String content, final Context context) {
		logisticHandler.post(new Runnable() {
			public void run() {
				ToastUtil.showToast(content, context);
			}
		});
	}

	/**
	 * Can be called from any thread; the message is handled on the handler's thread.
	 */
	public void sendHandlerMessage(int what) {
		Message msg = logisticHandler.obtainMessage();
		msg.what = what;
		logisticHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the city database, which searchCityByTid opens on each lookup.
		if (cityDBAdapter != null) {
			cityDBAdapter.close();
		}
	}

}
