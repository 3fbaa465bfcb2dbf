/*
 * Lists the subcategories of the category whose id arrives as the "id" extra; tapping an item
 * opens either a deeper category screen or a product list. TypeListTask fetches and parses the
 * list on its own timer thread and stores it in list_pdcTypeItemBeans. It then signals typeHandler
 * on the main thread, which builds the adapter. When the response is empty or yields no items, the
 * handler opens ProductListActivity for the same id instead.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.TypeListAdapter;
import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcTypeItemBean;
import pts.LianShang.database.DBAdapter;

public class TypeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private MyHttp getDateFromHttp;
	private Timer timer;
	private String postdata_typelist;
	/**
	 * Category id from the intent, sent as the tid field and reused as the product-list id when no
	 * subcategories come back.
	 */
	private String tid;

	private ListView listView_type;
	private TypeListAdapter typeListAdapter;
	private List<PdcTypeItemBean> list_pdcTypeItemBeans;
	private DBAdapter dbAdapter;

	private RelativeLayout relative_type_title;
	private TextView main_type;
	private ImageView image_search;

	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_TYPELIST = 3;
	private static final int MSG_PRODUCT_LSIT = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_type);
		ActivityManager.getInstance().addActivity(this);
		init();
	}

	public void init() {
		getDateFromHttp = new MyHttp(this);
		dbAdapter = new DBAdapter(this);

		main_type = (TextView) findViewById(R.id.main_type);
		// Title comes from the static MainActivity.main_type, falling back to a string resource
		// when that is empty or null.
		if (!TextUtils.isEmpty(MainActivity.main_type)) {
			main_type.setText(MainActivity.main_type);
		} else {
			main_type.setText(getResources().getString(R.string.main_btns_2));
		}

		relative_type_title = (RelativeLayout) findViewById(R.id.relative_type_title);
		listView_type = (ListView) findViewById(R.id.listview_type);
		listView_type.setOnItemClickListener(this);
		// Image loading continues during normal scrolling and pauses only during flings
		// (pauseOnScroll false, pauseOnFling true).
		listView_type.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), false, true));

		image_search = (ImageView) findViewById(R.id.image_search);
		image_search.setOnClickListener(this);

		themeChange();

		tid = getIntent().getStringExtra("id");
		postdata_typelist = "appkey=" + Interfaces.appKey + "&tid=" + tid;

		timer = new Timer();
		// The list request starts 400 ms after setup on a new timer thread.
		timer.schedule(new TypeListTask(), 400);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if (typeListAdapter != null) {
			PdcTypeItemBean pdcTypeItemBean = (PdcTypeItemBean) typeListAdapter
					.getItem(position);
			// A num above zero opens ProductTypeListAcitivty, passing the item's getList as
			// "subtypelist"; zero or less opens ProductListActivity with the item's name and id.
			// For example, num "0" goes straight to the products.
			if (Integer.valueOf(pdcTypeItemBean.getNum()) > 0) {
				Intent intent = new Intent(TypeActivity.this,
						ProductTypeListAcitivty.class);
				ArrayList<PdcTypeItemBean> list = pdcTypeItemBean.getList();
				intent.putParcelableArrayListExtra("subtypelist", list);
				intent.putExtra("title", pdcTypeItemBean.getName());
				startActivity(intent);
			} else {
				Intent intent = new Intent(TypeActivity.this,
						ProductListActivity.class);

				intent.putExtra("title", pdcTypeItemBean.getName());
				intent.putExtra("id", pdcTypeItemBean.getId());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_search:
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("type", SearchActivity.TYPE_SEARCH_PRODUCE);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_type_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter exists only if a non-empty list was loaded.
		if (typeListAdapter != null) {
			typeListAdapter.release();
		}
	}

	/**
	 * 通知Handler处理信息
	 * 
	 * @param msgCode
	 *            信息识别码
	 */
	private void sendHandlerMessage(int msgCode) {
		Message msg = typeHandler.obtainMessage();
		msg.what = msgCode;
		typeHandler.sendMessage(msg);
	}

	/**
	 * 通知Handler处理信息
	 * 
	 * @param msgCode
	 *            信息识别码
	 */
	private void sendHandlerMessage(int msgCode, String content) {
		Message msg = typeHandler.obtainMessage();
		msg.what = msgCode;
		msg.obj = content;
		typeHandler.sendMessage(msg);
	}

	/**
	 * 消息处理handler
	 */
	private Handler typeHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_TYPELIST:
				dismissProgress();
				// Until this runs, typeListAdapter is null and onItemClick ignores taps.
				typeListAdapter = new TypeListAdapter(TypeActivity.this,
						list_pdcTypeItemBeans);
				listView_type.setAdapter(typeListAdapter);
				break;
			case MSG_PRODUCT_LSIT:
				Intent intent = new Intent(TypeActivity.this,
						ProductListActivity.class);
				// Fallback path: an empty title, with the category's own tid as the product-list
				// id.
				intent.putExtra("title", "");
				intent.putExtra("id", tid);
				startActivity(intent);
				break;
			default:
				break;
			}
		};
	};

	private class TypeListTask extends TimerTask {

		@Override
		public void run() {
			// Gives this fresh timer thread a Looper for the duration of the task.
			Looper.prepare();

			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String content = getDateFromHttp.obtainDataForPost(
					Interfaces.homeType, postdata_typelist);
			if (!TextUtils.isEmpty(content)) {
				list_pdcTypeItemBeans = ParseData.parsePdcType(content);
				// A failed request and an empty parsed list share one fallback: hide progress,
				// then open the product list, handled in that order on the main thread.
				if (list_pdcTypeItemBeans != null
						&& list_pdcTypeItemBeans.size() > 0) {
					sendHandlerMessage(MSG_ADDDATA_TYPELIST);
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					sendHandlerMessage(MSG_PRODUCT_LSIT);
				}
			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
				sendHandlerMessage(MSG_PRODUCT_LSIT);
			}

			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}

	}
}
