/*
 * Collects a receiver's name, phone, region, street address and postal code, checks them when the
 * confirm button is tapped, and posts them to the address-add endpoint on a Timer thread. The
 * region comes back from LogisticCitySelectActivity through onActivityResult under request code
 * 401, which fills the province, city and district ids later put into the POST body. The worker
 * thread reports progress and outcome to logisticHandler through sendHandlerMessage. On success
 * the handler returns RESULT_OK with "addsuccess" set to true and closes the screen.
 */
package pts.LianShang.pyw2749;

import android.content.Intent;
import android.database.Cursor;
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
import pts.LianShang.database.CityDBAdapter;
import pts.LianShang.util.StringUtils;

/**
 * 确认订单--添加收货地址
 * 
 */

public class MemberSureOrderAddressAddActivity extends BaseActivity
		implements View.OnClickListener {

	private ImageView image_back;
	private RelativeLayout relative_title;
	private EditText edit_name, edit_tel, edit_address, edit_code;
	private TextView tv_area;
	private Button btn_sure;

	private SaveInfoService saveInfoService;
	private MyHttp getDateFromHttp;
	private Timer timer;
	/**
	 * Form body built on the UI thread in onClick just before the task is scheduled, then read by
	 * LogisticTask on the Timer thread.
	 */
	private String postdata_add;
	private LogisticsAddressAddBean addressAddBean;
	private CityDBAdapter cityDBAdapter;

	/**
	 * Message codes shared by LogisticTask, which sends them, and logisticHandler, which acts on
	 * them.
	 */
	private final static int MSG_PROGRESS_SHOW = 1;
	private final static int MSG_PROGRESS_DISMISS = 2;
	private final static int MSG_ADDADDRESS_SUCCESS = 3;

	/**
	 * Ids stay empty until a region is picked; they go into the POST body without encoding.
	 */
	private String id_sheng = "";
	private String id_city = "";
	private String id_area = "";
	private String sheng = "";
	private String city = "";
	private String area = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_edit);
		ActivityManager.getInstance().addActivity(this);
		initview();
	}

	/** 初始化控件 */
	private void initview() {
		getDateFromHttp = new MyHttp(this);
		saveInfoService = new SaveInfoService(this);
		// Adapter over the given database file and table; searchCityByTid opens it and onDestroy
		// closes it.
		cityDBAdapter = new CityDBAdapter(this, "pts_lscy.db", "pts_city");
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_logistic_edit_area: {
			Intent intent = new Intent(
					MemberSureOrderAddressAddActivity.this,
					LogisticCitySelectActivity.class);
			// 401 must match the case in onActivityResult, or the chosen region is ignored.
			startActivityForResult(intent, 401);
		}
			break;
		case R.id.btn_logistic_edit_sure: {
			// An empty token means no login, so a toast is shown and no request is sent.
			String token = saveInfoService.getData("token");
			if (TextUtils.isEmpty(token)) {
				ToastUtil.showToast("请先登录帐号！",
						MemberSureOrderAddressAddActivity.this);
			} else {
				String name = edit_name.getText().toString().trim();
				String phone = edit_tel.getText().toString().trim();
				String area = tv_area.getText().toString().trim();
				String add = edit_address.getText().toString().trim();
				String code = edit_code.getText().toString().trim();

				// Each failed check shows a toast and breaks out of the switch, so the later
				// checks and the request are skipped.
				if (StringUtils.isEmpty(name)) {
					ToastUtil.showToast("请输入姓名！",
							MemberSureOrderAddressAddActivity.this);
					break;
				}

				if (StringUtils.isEmpty(phone)) {
					ToastUtil.showToast("请输入格式正确的手机号！",
							MemberSureOrderAddressAddActivity.this);
					break;
				}
				// The area label keeps this placeholder text until onActivityResult replaces it
				// with a chosen region.
				if (area.equals("点击选择所在地")) {
					ToastUtil.showToast("请选择区域！",
							MemberSureOrderAddressAddActivity.this);
					break;
				}
				if (StringUtils.isEmpty(add)) {
					ToastUtil.showToast("请输入详细地址！",
							MemberSureOrderAddressAddActivity.this);
					break;
				}

				// Six digits with a non-zero first digit; matches() needs the whole string, so
				// "100080" passes while "010080" and "10008" fail.
				Pattern p = Pattern.compile("[1-9]\\d{5}(?!\\d)");
				Matcher matcher = p.matcher(code);
				if (!matcher.matches()) {
					ToastUtil.showToast("请输入格式正确的邮编！",
							MemberSureOrderAddressAddActivity.this);
					break;
				}

				timer = new Timer();
				// Free-text fields go through Uri.encode so characters such as & or = cannot break
				// the form body; the code is already digits only.
				postdata_add = "appkey=" + Interfaces.appKey + "&token=" + token
						+ "&name=" + Uri.encode(name) + "&tel=" + Uri.encode(phone) + "&sheng="
						+ id_sheng + "&city=" + id_city + "&quyu=" + id_area
						+ "&address=" + Uri.encode(add) + "&code=" + code;
				// A delay of 0 runs the task at once on the new Timer's own thread, off the UI
				// thread.
				timer.schedule(new LogisticTask(1), 0);
			}
		}
			break;

		default:
			break;
		}

	}

	/**
	 * Returns column 2 of the first row for tid, or "" when there is no cursor or no row; the
	 * cursor is closed before returning.
	 */
	public String searchCityByTid(String tid) {
		String result = "";
		// 查询数据库获取城市信息
		cityDBAdapter.open();
		Cursor cursor = cityDBAdapter.select(tid);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = cursor.getString(2);
			}
			cursor.close();
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only a RESULT_OK reply from the region picker updates the region.
		case 401:
			if (resultCode == RESULT_OK
					&& !TextUtils.isEmpty(""
							+ data.getStringExtra("sheng")
							+ data.getStringExtra("city")
							+ data.getStringExtra("area"))) {
				sheng = data.getStringExtra("sheng");
				id_sheng = data.getStringExtra("sheng_id");
				city = data.getStringExtra("city");
				id_city = data.getStringExtra("city_id");
				area = data.getStringExtra("area");
				id_area = data.getStringExtra("area_id");
				// The label shows names joined as province, city, district; the ids are kept apart
				// for the POST body.
				tv_area.setText("" + sheng + city + area);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		// themeColor comes from BaseActivity and must be a string Color.parseColor accepts, such
		// as "#FF0000".
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_sure.setBackgroundColor(Color.parseColor(themeColor));
	}

	/** 添加地址的线程 */
	private class LogisticTask extends TimerTask {

		/**
		 * Selects which request run performs; only 1 is handled.
		 */
		private int type;

		public LogisticTask(int which) {
			this.type = which;
		}

		@Override
		public void run() {
			// Gives the Timer thread a Looper of its own before any work that needs one.
			Looper.prepare();
			// UI changes are handed to logisticHandler because this runs off the main thread.
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1: {
				String content = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_LOGISTIC_ADDRESS_ADD, postdata_add);
				if (!TextUtils.isEmpty(content)) {
					addressAddBean = ParseData.parseLogisticAddressAdd(content);
					if (addressAddBean != null) {
						// A returns value of "0" means the server refused: its message is shown
						// and progress hidden. Any other value counts as success.
						if (addressAddBean.getReturns().equals("0")) {
							ToastUtil
									.showToast(
											addressAddBean.getMessage(),
											MemberSureOrderAddressAddActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							ToastUtil
									.showToast(
											"添加地址成功！",
											MemberSureOrderAddressAddActivity.this);
							sendHandlerMessage(MSG_ADDADDRESS_SUCCESS);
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

	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there.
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
			case MSG_ADDADDRESS_SUCCESS: {
				dismissProgress();
				Intent intent = new Intent();
				// Tells the caller that a new address was saved, so it can refresh.
				intent.putExtra("addsuccess", true);
				setResult(RESULT_OK, intent);
				finish();
			}
				break;

			default:
				break;
			}
		}
	};

	/** 发送异步消息 */
	public void sendHandlerMessage(int what) {
		// Pulls a pooled Message; callable from the Timer thread or the main thread.
		Message msg = logisticHandler.obtainMessage();
		msg.what = what;
		logisticHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded because onDestroy can run without initview having created the adapter.
		if (cityDBAdapter != null) {
			cityDBAdapter.close();
		}
	}

}
