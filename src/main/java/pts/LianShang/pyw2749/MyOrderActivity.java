/*
 * Shows the orders of the user identified by the stored token in a list filtered by five status
 * tabs, with pull-to-refresh paging, multi-select deletion and per-order actions such as pay,
 * refund, review and confirm receipt. Network calls run as TimerTasks on timer threads, and each
 * one reports back by posting a message code to typeHandler, which updates the views on the main
 * thread. postdata_1 holds the appkey and token, is rebuilt in onResume, and is the prefix of
 * every list and confirm-receipt request. order_type and page decide the status and page appended
 * to form postdata. The adapter keeps each item's check flag in step with the map of selected ids,
 * and the delete button sends the ids in that map.
 */
package pts.LianShang.pyw2749;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.adapter.MyOrderImgAdapter;
import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.MyOrderBean;
import pts.LianShang.data.MyOrderListItemBean;
import pts.LianShang.fragment.BaseFragment;
import pts.LianShang.util.StringUtils;
import pts.LianShang.util.SystemUtils;
import pts.LianShang.widget.PullToRefreshView;
import pts.LianShang.widget.PullToRefreshView.OnFooterRefreshListener;
import pts.LianShang.widget.PullToRefreshView.OnHeaderRefreshListener;

public class MyOrderActivity extends BaseFragmentActivity implements OnClickListener, OnFooterRefreshListener, OnHeaderRefreshListener,OnItemClickListener {
	
	/**
	 * Message codes handled by typeHandler; background tasks send them through sendHandlerMessage,
	 * and several handler cases depend on myOrderBean or toastMsg having been set beforehand.
	 */
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_ADDDATA = 3;
	private static final int MSG_ADDMORE = 4;
	private static final int MSG_TUIKUAN_SUCC = 9;
	private static final int MSG_SURE_RECEIVE = 5;
	private static final int MSG_DELETE_SUCC = 6;
	private static final int MSG_REFRESH_LIST = 7;
	private static final int MSG_SHOW_MESSAGE = 8;
	private ImageView image_back;
	private Button btn_myorder_1,btn_myorder_2,btn_myorder_3,btn_myorder_4,btn_myorder_5,image_class;
	/**
	 * Body of the list request; rebuilt from postdata_1, order_type and page before every
	 * MyOrderTask run.
	 */
	private String postdata;
	/**
	 * Prefix "appkey=...&token=..." shared by the list and confirm-receipt requests; it is null
	 * until onResume first runs.
	 */
	private String postdata_1;
	private String post_sure_receive;
	private String tuikuan;
	private Timer timer;
	private MyHttp getDateFromHttp;
	private ListView list_view;
	private MyOrderAdapter adapter;
	private MyOrderBean myOrderBean;
	private LayoutInflater inflater;
	/**
	 * Zero-based page index sent to the server; it is reset to 0 by every full reload and advanced
	 * only by onFooterRefresh.
	 */
	private int page = 0;
	private PullToRefreshView refreshview;
	private RelativeLayout relative_myorder_title;
	private SaveInfoService saveInfoService;
	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static MyOrderActivity intence = null;
	private LinearLayout linear_myorder_btns;
	/**
	 * Selected tab, 0 to 4, which each request builder maps to a server status: 0 gives an empty
	 * status, 1 gives 0, 2 gives 1, 3 gives 4 and 4 gives 2. The same mapping is repeated in
	 * setOrderListType, onHeaderRefresh, onFooterRefresh and the refund and receipt handler cases,
	 * so a change must be made in all five places.
	 */
	private int order_type = 0;
	/**
	 * List taken from the last first-page response; the adapter starts out holding this same
	 * object.
	 */
	private List<MyOrderListItemBean> list = null;
	private String delete;
	/**
	 * Ids of checked orders, with each id stored as both key and value so duplicates collapse; it
	 * is filled by the row checkboxes and cleared on every reload and after a delete.
	 */
	private Map<String, String> map;
	private DisplayMetrics displayMetrics;
	private int dpwidth;
	/**
	 * Message written by a timer thread just before it sends MSG_SHOW_MESSAGE or MSG_TUIKUAN_SUCC,
	 * and read by the handler.
	 */
	private String toastMsg="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		// The display metrics measured here are later used in getView to scale sizes by
		// scaledDensity.
		intence = this;
		inflater = LayoutInflater.from(this);
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);  
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels-20;
		ActivityManager.getInstance().addActivity(this);
		initview();
	}
	

	private void initview() {
		getDateFromHttp = new MyHttp(MyOrderActivity.this);
		saveInfoService = new SaveInfoService(MyOrderActivity.this);
		relative_myorder_title = (RelativeLayout) findViewById(R.id.relative_myorder_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		image_class = (Button) findViewById(R.id.image_class);
		image_class.setOnClickListener(this);
		linear_myorder_btns = (LinearLayout) findViewById(R.id.linear_myorder_btns);
		btn_myorder_1 = (Button) findViewById(R.id.btn_myorder_1);
		btn_myorder_1.setOnClickListener(this);
		btn_myorder_2 = (Button) findViewById(R.id.btn_myorder_2);
		btn_myorder_2.setOnClickListener(this);
		btn_myorder_3 = (Button) findViewById(R.id.btn_myorder_3);
		btn_myorder_3.setOnClickListener(this);
		btn_myorder_4 = (Button) findViewById(R.id.btn_myorder_4);
		btn_myorder_4.setOnClickListener(this);
		btn_myorder_5 = (Button) findViewById(R.id.btn_myorder_5);
		btn_myorder_5.setOnClickListener(this);
		refreshview = (PullToRefreshView) findViewById(R.id.refreshview);
		refreshview.setOnFooterRefreshListener(this);
		refreshview.setOnHeaderRefreshListener(this);
		map = new HashMap<String, String>();
		list_view = (ListView) findViewById(R.id.list_view);
		list_view.setOnItemClickListener(this);
		// themeChange needs every view looked up above, so it must run last.
		themeChange();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// The token is read again on each resume so a changed login is picked up, and the first
		// page of the current tab is reloaded, which also clears any checked ids.
		postdata_1 = "appkey=" + Interfaces.appKey + "&token=" + saveInfoService.getData("token");
		setOrderListType();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.image_class:
			// Joins the checked ids with commas, for example values 12 and 15 give ",12,15" and
			// then "12,15" once the leading comma is stripped. HashMap gives no fixed order, and
			// an empty map gives an empty string, which shows the "please select an order" toast
			// instead of sending a request.
			String id="";
			Iterator iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				  Map.Entry entry = (Map.Entry) iter.next();
				  id = id+","+entry.getValue();
				}
			if (id.startsWith(",")) {
				id = id.substring(1, id.length());
			}
			if (StringUtils.isEmpty(id)) {
				ToastUtil.showToast("请选择订单", MyOrderActivity.this);
			}else{
				delete = "appkey=" + Interfaces.appKey + "&token=" + saveInfoService.getData("token") + "&id="+id;
				timer = new Timer();
				// The delete request runs on a new timer thread; the result arrives as
				// MSG_DELETE_SUCC or MSG_SHOW_MESSAGE.
				timer.schedule(new DeleteOrder(), 0);
			}
			break;
		case R.id.btn_myorder_1:
			// Each tab case resets all five buttons to the unselected look, highlights its own
			// button, stores its order_type and reloads page 0.
			setDefault();
			btn_myorder_1.setBackgroundColor(Color.parseColor(themeColor));
			btn_myorder_1.setTextColor(Color.WHITE);
			order_type = 0;
			setOrderListType();
			break;
		case R.id.btn_myorder_2:// 未付款
			setDefault();
			btn_myorder_2.setBackgroundColor(Color.parseColor(themeColor));
			btn_myorder_2.setTextColor(Color.WHITE);
			order_type = 1;
			setOrderListType();
			break;
		case R.id.btn_myorder_3:
			setDefault();
			btn_myorder_3.setBackgroundColor(Color.parseColor(themeColor));
			btn_myorder_3.setTextColor(Color.WHITE);
			order_type = 2;
			setOrderListType();
			break;
		case R.id.btn_myorder_4:
			setDefault();
			btn_myorder_4.setBackgroundColor(Color.parseColor(themeColor));
			btn_myorder_4.setTextColor(Color.WHITE);
			order_type = 3;
			setOrderListType();
			break;
		case R.id.btn_myorder_5:
			setDefault();
			btn_myorder_5.setBackgroundColor(Color.parseColor(themeColor));
			btn_myorder_5.setTextColor(Color.WHITE);
			order_type = 4;
			setOrderListType();
			break;
		}
	}

	/**
	 * Fetches one page of orders on a timer thread. Type 1 replaces the list through MSG_ADDDATA
	 * and type 2 appends to it through MSG_ADDMORE. A returns value of "0" means the server
	 * refused, and its message is shown as a toast. A null bean or an empty response only
	 * dismisses the progress.
	 */
	private class MyOrderTask extends TimerTask {
		private int type;

		public MyOrderTask(int which) {
			this.type = which;
		}

		@Override
		public void run() {
			// Progress is shown first, and every branch below ends by sending a message that
			// dismisses it.
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
				case 1:
					String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_ORDER_MY, postdata);
					if (!TextUtils.isEmpty(content)) {
						myOrderBean = ParseData.parseMyOrder(content);
						if (myOrderBean != null) {
							// The parsed bean is stored in the shared myOrderBean field, which the
							// handler reads when it processes MSG_ADDDATA or MSG_ADDMORE.
							if (myOrderBean.getReturns().equals("0")) {
								toastMsg = myOrderBean.getMessage();
								sendHandlerMessage(MSG_SHOW_MESSAGE);
								sendHandlerMessage(MSG_PROGRESS_DISMISS);
								break;
							}
							sendHandlerMessage(MSG_ADDDATA);
							break;
						}
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
						break;
					}
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					break;
				case 2:
					content = getDateFromHttp.obtainDataForPost(Interfaces.URL_ORDER_MY, postdata);

					
					if (!TextUtils.isEmpty(content)) {
						myOrderBean = ParseData.parseMyOrder(content);
						if (myOrderBean != null) {
							if (myOrderBean.getReturns().equals("0")) {
								toastMsg = myOrderBean.getMessage();
								sendHandlerMessage(MSG_SHOW_MESSAGE);
								sendHandlerMessage(MSG_PROGRESS_DISMISS);
								break;
							}
							sendHandlerMessage(MSG_ADDMORE);
							break;
						}
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
						break;
					}
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					break;
			}

		}
	}
	/**
	 * Restarts the current tab from page 0. It drops the selection and schedules a type-1 fetch
	 * after 200 ms; postdata_1 must already be set by onResume.
	 */
	public void setOrderListType(){
		map.clear();
		page = 0;
		switch (order_type) {
		case 0:
			postdata = postdata_1 + "&status=" + "&page=" + page;
			break;
		case 1:
			postdata = postdata_1 + "&status=0" + "&page=" + page;
			break;
		case 2:
			postdata = postdata_1 + "&status=1" + "&page=" + page;
			break;
		case 3:
			postdata = postdata_1 + "&status=4" + "&page=" + page;
			break;
		case 4:
			postdata = postdata_1 + "&status=2" + "&page=" + page;
			break;
		}
		timer = new Timer();
		timer.schedule(new MyOrderTask(1), 200);
	}
	/**
	 * Created during construction on the main thread, so it runs every case on the UI thread
	 * whichever timer thread sent the message.
	 */
	private Handler typeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				// A finished header refresh is signalled here as well, so a pull-down that fails
				// still releases the spinner.
				refreshview.onHeaderRefreshComplete();
				break;
			case MSG_ADDDATA:
				dismissProgress();
				refreshview.onHeaderRefreshComplete();	
				// Empties the previous response's list before it is replaced, and then builds a
				// new adapter around the new list so that the adapter's lists and list are the
				// same object again.
				if (list!=null) {
					list.clear();
				}
				list = myOrderBean.getList();
				adapter = new MyOrderAdapter(list);
				list_view.setAdapter(adapter);
				break;
			// Refreshes the rows and drops the selection, leaving each item's own check flag
			// unchanged.
			case MSG_REFRESH_LIST:
				adapter.notifyDataSetChanged();
				map.clear();
				break;
			case MSG_SHOW_MESSAGE:
				ToastUtil.showToast(toastMsg, MyOrderActivity.this);
				break;
			case MSG_TUIKUAN_SUCC:
				ToastUtil.showToast(toastMsg, MyOrderActivity.this);
				// After a successful refund the current tab is fetched again at once from page 0,
				// so the row shows its new status.
				page = 0;// 从第一页重新取
				switch (order_type) {
				case 0:
					postdata = postdata_1 + "&status=" + "&page=" + page;
					break;
				case 1:
					postdata = postdata_1 + "&status=0" + "&page=" + page;
					break;
				case 2:
					postdata = postdata_1 + "&status=1" + "&page=" + page;
					break;
				case 3:
					postdata = postdata_1 + "&status=4" + "&page=" + page;
					break;
				case 4:
					postdata = postdata_1 + "&status=2" + "&page=" + page;
					break;
				}
				timer = new Timer();
				timer.schedule(new MyOrderTask(1), 0);
				break;
			case MSG_SURE_RECEIVE:
				ToastUtil.showToast("成功确认收货!", MyOrderActivity.this);
				// Confirming receipt reloads page 0 of the current tab in the same way as a refund
				// does.
				page = 0;
				switch (order_type) {
				case 0:
					postdata = postdata_1 + "&status=" + "&page=" + page;
					break;
				case 1:
					postdata = postdata_1 + "&status=0" + "&page=" + page;
					break;
				case 2:
					postdata = postdata_1 + "&status=1" + "&page=" + page;
					break;
				case 3:
					postdata = postdata_1 + "&status=4" + "&page=" + page;
					break;
				case 4:
					postdata = postdata_1 + "&status=2" + "&page=" + page;
					break;
				}
				timer = new Timer();
				timer.schedule(new MyOrderTask(1), 0);
				break;
			case MSG_DELETE_SUCC:
				dismissProgress();
				ToastUtil.showToast("删除成功", MyOrderActivity.this);
				// Removes the checked rows locally instead of fetching again, so the page and the
				// rows already loaded stay as they are.
				adapter.delete();
				break;
			case MSG_ADDMORE:
				// The appended rows come from the bean that the type-2 task stored just before
				// sending this message.
				dismissProgress();			
				adapter.addmore(myOrderBean.getList());
				break;
			}
		};
	};

	public void setDefault() {
		// Paints the tab bar in the theme colour and every tab white with theme-coloured text; the
		// caller then highlights one tab.
		linear_myorder_btns.setBackgroundColor(Color.parseColor(themeColor));
		btn_myorder_1.setBackgroundColor(Color.WHITE);
		btn_myorder_1.setTextColor(Color.parseColor(themeColor));
		btn_myorder_2.setBackgroundColor(Color.WHITE);
		btn_myorder_2.setTextColor(Color.parseColor(themeColor));
		btn_myorder_3.setBackgroundColor(Color.WHITE);
		btn_myorder_3.setTextColor(Color.parseColor(themeColor));
		btn_myorder_4.setBackgroundColor(Color.WHITE);
		btn_myorder_4.setTextColor(Color.parseColor(themeColor));
		btn_myorder_5.setBackgroundColor(Color.WHITE);
		btn_myorder_5.setTextColor(Color.parseColor(themeColor));
	}

	@Override
	public void themeChange() {
		super.themeChange();
		// Resets all tabs and then highlights the first one, which matches the default order_type
		// of 0.
		setDefault();
		relative_myorder_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_myorder_1.setBackgroundColor(Color.parseColor(themeColor));
		btn_myorder_1.setTextColor(Color.WHITE);
	}
	/**
	 * Loads the next page if one exists. getRows is treated as the number of pages: with rows "3"
	 * the pages are 0, 1 and 2, so when page would become 3 it is stepped back to 2 and nothing is
	 * fetched. A missing bean or an empty rows value just ends the footer refresh.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
		if (myOrderBean != null) {
			if (!TextUtils.isEmpty(myOrderBean.getRows())) {
				page++;
				if (page>(Integer.valueOf(myOrderBean.getRows()))-1) {
					refreshview.onFooterRefreshComplete();
					page--;
				}else{
					switch (order_type) {
					case 0:
						postdata = postdata_1 + "&status=" + "&page=" + page;
						break;
					case 1:
						postdata = postdata_1 + "&status=0" + "&page=" + page;
						break;
					case 2:
						postdata = postdata_1 + "&status=1" + "&page=" + page;
						break;
					case 3:
						postdata = postdata_1 + "&status=4" + "&page=" + page;
						break;
					case 4:
						postdata = postdata_1 + "&status=2" + "&page=" + page;
						break;
					}
					timer = new Timer();
					timer.schedule(new MyOrderTask(2), 0);
					// The footer spinner is released as soon as the fetch is scheduled, without
					// waiting for the response.
					refreshview.onFooterRefreshComplete();
				}
			}else{
				refreshview.onFooterRefreshComplete();
			}

		}else{
			refreshview.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView arg0) {
	
		// A pull-down always reloads page 0, and the spinner is released when the handler receives
		// MSG_ADDDATA or MSG_PROGRESS_DISMISS.
		page = 0;
		switch (order_type) {
		case 0:
			postdata = postdata_1 + "&status=" + "&page=" + page;
			break;
		case 1:
			postdata = postdata_1 + "&status=0" + "&page=" + page;
			break;
		case 2:
			postdata = postdata_1 + "&status=1" + "&page=" + page;
			break;
		case 3:
			postdata = postdata_1 + "&status=4" + "&page=" + page;
			break;
		case 4:
			postdata = postdata_1 + "&status=2" + "&page=" + page;
			break;
		}
		timer = new Timer();
		timer.schedule(new MyOrderTask(1), 0);
	}

	/**
	 * Adapter over the order items; lists can point to a different object from the activity's list
	 * once delete has rebuilt it.
	 */
	class MyOrderAdapter extends BaseAdapter {
		private List<MyOrderListItemBean> lists;

		public MyOrderAdapter(List<MyOrderListItemBean> lists) {
			this.lists = lists;
		}

		@Override
		public int getCount() {

			// A null list counts as empty, so an adapter built before any data arrived shows no
			// rows.
			return lists != null ? lists.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				// Row views are inflated once and their child views are cached in a ViewHolder in
				// the tag; recycled rows reuse them.
				view = inflater.inflate(R.layout.item_scrollview_myorder, null);
				viewHolder.tv_ordernum = (TextView) view.findViewById(R.id.tv_item_myorder_ordernum);
				viewHolder.tv_statu = (TextView) view.findViewById(R.id.tv_item_myorder_state);
				viewHolder.tv_price = (TextView) view.findViewById(R.id.tv_item_myorder_price);
				viewHolder.btn_dowhat = (Button) view.findViewById(R.id.btn_item_myorder_do);
				viewHolder.scrollView = (Gallery) view.findViewById(R.id.scrollview_item_myorder);
				viewHolder.tv_num = (TextView) view.findViewById(R.id.tv_item_myorder_number);
				viewHolder.chekcbox = (CheckBox) view.findViewById(R.id.chekcbox);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			MyOrderListItemBean item = lists.get(position);
			viewHolder.tv_ordernum.setText("订单号:" + item.getId());
			String price = StringUtils.getPrice(item.getPrice());
			// An empty formatted price shows the "price negotiable" text instead of an amount.
			if (!StringUtils.isEmpty(price)) {
				viewHolder.tv_price.setText("￥"+price);
			}else{
				viewHolder.tv_price.setText("价格面议");
			}
			viewHolder.tv_num.setText("共"+item.getNum()+"件商品");
			viewHolder.tv_statu.setText(item.getStatus());
			viewHolder.btn_dowhat.setBackgroundColor(Color.parseColor(BaseFragment.themeColor));
			// The order id and status are stored as tags on the action button, and onItemClick
			// reads the id back from there; they are set even when the button is hidden.
			viewHolder.btn_dowhat.setTag(R.string.tag_id, item.getId());
			viewHolder.btn_dowhat.setTag(R.string.tag_status, item.getStatus_id());
			// status_id must be a numeric string. 0 pay, 1 refund, 2 and 6 review, 4 confirm
			// receipt and 7 already applied show the button with that label, and any other status
			// hides it.
			switch (Integer.valueOf(item.getStatus_id())) {
			case 0:
				viewHolder.btn_dowhat.setVisibility(View.VISIBLE);
				viewHolder.btn_dowhat.setText("付款");
				break;
			case 1:
				viewHolder.btn_dowhat.setVisibility(View.VISIBLE);
				viewHolder.btn_dowhat.setText("退款");
				break;
			case 2:
				viewHolder.btn_dowhat.setVisibility(View.VISIBLE);
				viewHolder.btn_dowhat.setText("评价");
				break;
			case 4:
				viewHolder.btn_dowhat.setVisibility(View.VISIBLE);
				viewHolder.btn_dowhat.setText("确认收货");
				break;
			case 6:
				viewHolder.btn_dowhat.setVisibility(View.VISIBLE);
				viewHolder.btn_dowhat.setText("评价");
				break;
			case 7:
				viewHolder.btn_dowhat.setVisibility(View.VISIBLE);
				viewHolder.btn_dowhat.setText("已申请");
				break;

			default:
				viewHolder.btn_dowhat.setVisibility(View.GONE);
				break;
			}

			viewHolder.btn_dowhat.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the item again at click time using the position captured when the row
					// was bound.
					String del = lists.get(position).getDel();
					String status = lists.get(position).getStatus_id();
					String OrderId = lists.get(position).getId();
					switch (Integer.valueOf(status)) {
					// Pay and review open the order detail unless del is "1", which shows a toast
					// that the product is no longer on sale. Status 2 opens the detail without the
					// type extra; status 7 has no case and does nothing.
					case 0:
						if (!StringUtils.isEmpty(del)) {
							if (del.equals("1")) {
								ToastUtil.showToast("该产品已下架", MyOrderActivity.this);
							}else{
								Intent intent0 = new Intent(MyOrderActivity.this,
										OrderDetailActivity.class);
								intent0.putExtra("id", String.valueOf(OrderId));
								intent0.putExtra("type", 1);
								startActivity(intent0);
							}
						}else{
							Intent intent0 = new Intent(MyOrderActivity.this,
									OrderDetailActivity.class);
							intent0.putExtra("id", String.valueOf(OrderId));
							intent0.putExtra("type", 1);
							startActivity(intent0);
						}
						break;
					case 1:
						
						// Refund asks for a reason in a dialog first, and the request is sent only
						// from that dialog.
						MyDiaLog(OrderId);
						
						
						break;
					case 2:
						if (!StringUtils.isEmpty(del)) {
							if (del.equals("1")) {
								ToastUtil.showToast("该产品已下架", MyOrderActivity.this);
							}else{
								Intent intent2 = new Intent(MyOrderActivity.this,
										OrderDetailActivity.class);
								intent2.putExtra("id", String.valueOf(OrderId));
								startActivity(intent2);
							}
						}else{
							Intent intent2 = new Intent(MyOrderActivity.this,
									OrderDetailActivity.class);
							intent2.putExtra("id", String.valueOf(OrderId));
							startActivity(intent2);
						}
						break;
					case 4:
						// Confirm receipt reuses the token prefix and posts this order's id on a
						// timer thread.
						post_sure_receive = postdata_1 + "&id=" + String.valueOf(OrderId);
						timer = new Timer();
						timer.schedule(new Confirm(), 0);
						break;
					case 6:
						if (!StringUtils.isEmpty(del)) {
							if (del.equals("1")) {
								ToastUtil.showToast("该产品已下架", MyOrderActivity.this);
							}else{
								Intent intent6 = new Intent(MyOrderActivity.this,
										OrderDetailActivity.class);
								intent6.putExtra("id", String.valueOf(OrderId));
								intent6.putExtra("type", 1);
								startActivity(intent6);
							}
						}else{
							Intent intent6 = new Intent(MyOrderActivity.this,
									OrderDetailActivity.class);
							intent6.putExtra("id", String.valueOf(OrderId));
							intent6.putExtra("type", 1);
							startActivity(intent6);
						}
						break;
					}
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) (75 * displayMetrics.scaledDensity),
					(int) (75 * displayMetrics.scaledDensity));
			params.leftMargin = (int) (10 * displayMetrics.scaledDensity);
			String[] img = item.getImg();
			// A new image adapter is set on every bind, so a recycled row shows this order's
			// images.
			viewHolder.scrollView
					.setAdapter(new MyOrderImgAdapter(MyOrderActivity.this, img));

			viewHolder.scrollView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Tapping any image behaves like the pay action: it opens the detail with type
					// 1 unless the product is marked as removed.
					String del = lists.get(position).getDel();
					if (!StringUtils.isEmpty(del)) {
						if (del.equals("1")) {
							ToastUtil.showToast("该产品已下架", MyOrderActivity.this);
						}else{
							Intent In = new Intent(MyOrderActivity.this, OrderDetailActivity.class);
							In.putExtra("id", lists.get(position).getId());
							In.putExtra("type", 1);
							startActivity(In);
						}
					}else{
						Intent In = new Intent(MyOrderActivity.this, OrderDetailActivity.class);
						In.putExtra("id", lists.get(position).getId());
						In.putExtra("type", 1);
						startActivity(In);
					}
					
				}
			});
			// The listener is attached before setChecked below, so when a recycled row is set to
			// its item's state the callback updates this position's item and the map. In the other
			// order, the old listener would change the item from the earlier position.
			viewHolder.chekcbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton v, boolean b) {
					// Items with an empty id are never recorded, so they cannot be selected for
					// deletion.
					if (!StringUtils.isEmpty(lists.get(position).getId())) {
						if (b) {
							lists.get(position).setCheck(true);
							map.put(lists.get(position).getId(), lists.get(position).getId());
						}else{
							lists.get(position).setCheck(false);
							map.remove(lists.get(position).getId());
						}
					}
				}
			});
			if (lists.get(position).isCheck()) {
				viewHolder.chekcbox.setChecked(true);
			}else{
				viewHolder.chekcbox.setChecked(false);
			}
			return view;
		}
		/**
		 * Appends to lists, the list the adapter shows, and redraws; a null or empty page changes
		 * nothing.
		 */
		public void addmore(List<MyOrderListItemBean> list_more){
			if (list_more!=null && list_more.size()>0) {
				if (list_more!=null) {
					for (int i = 0; i < list_more.size(); i++) {
						lists.add(list_more.get(i));// 加到显示着的列表（删过订单后它已不是 list）
					}
					notifyDataSetChanged();
				}
				
			}
		}
		/**
		 * Keeps only the unchecked items in a new list that replaces lists, then redraws through
		 * the activity's adapter field, which refers to this instance, and clears the selected
		 * ids.
		 */
		public void delete(){
			if (lists!=null) {	
				List<MyOrderListItemBean> list_item = new ArrayList<MyOrderListItemBean>();
				for (MyOrderListItemBean item : lists) {
					if (!item.isCheck()) {
						list_item.add(item);
					}
				}
				lists = list_item;
				adapter.notifyDataSetChanged();
				map.clear();
			}
		}

	}

	/**
	 * The only way the timer threads pass results to the UI: each call takes a pooled Message,
	 * sets the code and queues it on typeHandler.
	 */
	private void sendHandlerMessage(int what) {
		Message msg = typeHandler.obtainMessage();
		msg.what = what;
		typeHandler.sendMessage(msg);
	}

	private class ViewHolder {
		private TextView tv_ordernum;
		private TextView tv_statu;
		private TextView tv_price;
		private ImageView imageView;
		private Button btn_dowhat;
		private Gallery scrollView;
		private TextView tv_num;
		private CheckBox chekcbox;
	}

	/**
	 * Posts the confirm-receipt request. A returns value of "0" shows the server's message, and
	 * any other value sends MSG_SURE_RECEIVE, which triggers a reload. The progress is dismissed
	 * at the end in every case, including an empty response or JSON that fails to parse.
	 */
	private class Confirm extends TimerTask {

		@Override
		public void run() {
			String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_SURE_RECEIVE, post_sure_receive);
			if (!TextUtils.isEmpty(content)) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("returns").equals("0")) {
						toastMsg = jsonObject.getString("message");
						sendHandlerMessage(MSG_SHOW_MESSAGE);
					}else{
						sendHandlerMessage(MSG_SURE_RECEIVE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			}
			sendHandlerMessage(MSG_PROGRESS_DISMISS);
		}

	}
	/**
	 * Posts the refund request built in MyDiaLog. On success it sets the success text and sends
	 * MSG_TUIKUAN_SUCC, which shows it and reloads page 0; a returns value of "0" shows the
	 * server's message instead.
	 */
	private class TuiKuan extends TimerTask {
		
		@Override
		public void run() {
			String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_TUI_KUAN, tuikuan);
			if (!TextUtils.isEmpty(content)) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("returns").equals("0")) {
						toastMsg = jsonObject.getString("message");
						sendHandlerMessage(MSG_SHOW_MESSAGE);
					}else{
						toastMsg = "退款成功！";
						sendHandlerMessage(MSG_TUIKUAN_SUCC);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			}
			sendHandlerMessage(MSG_PROGRESS_DISMISS);
		}
		
	}
	
	/**
	 * Posts the comma-separated ids to the delete endpoint. A returns value of "0" shows the
	 * server's reason and keeps the rows, and any other value removes the checked rows locally.
	 */
	private class DeleteOrder extends TimerTask {

		@Override
		public void run() {
			String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_DELETE_ORDER, delete);
			if (!TextUtils.isEmpty(content)) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("returns").equals("0")) {
						toastMsg = jsonObject.getString("message");
						sendHandlerMessage(MSG_SHOW_MESSAGE);
					}else{
						sendHandlerMessage(MSG_DELETE_SUCC);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			}
			sendHandlerMessage(MSG_PROGRESS_DISMISS);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Gets the clicked order's id from the tag that getView placed on the row's action button.
		Button btn_dowhat = (Button) view.findViewById(R.id.btn_item_myorder_do);
		Intent intentOrder = new Intent(MyOrderActivity.this, OrderDetailActivity.class);
		intentOrder.putExtra("id", String.valueOf(btn_dowhat.getTag(R.string.tag_id)));
		intentOrder.putExtra("type", 1);
		startActivity(intentOrder);
	}
	
	/**
	 * Shows the refund-reason dialog for one order id. The confirm button sends the request only
	 * when a reason has been entered, and otherwise leaves the dialog open with a toast.
	 */
	@SuppressLint("NewApi") public void MyDiaLog(final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_tuikuan, null);
		final EditText dialog_message = (EditText) view.findViewById(R.id.dialog_message);
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		TextView button_n = (TextView) view.findViewById(R.id.button_n);
		TextView button_y = (TextView) view.findViewById(R.id.button_y);
		dialog_title.setBackgroundColor(Color.parseColor(themeColor));
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		
		dialog.show();
		// The window attributes are changed after show(), and the width is the screen width
		// divided by 1.2, so a 1080-pixel screen gives 900.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (int) (SystemUtils.getScreenW(MyOrderActivity.this) / 1.2);
		params.height = LayoutParams.WRAP_CONTENT;// 窗口的宽和高
		params.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(params);
		button_n.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog!=null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		button_y.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String content = dialog_message.getText().toString();
				if (StringUtils.isEmpty(content)) {
					ToastUtil.showToast("请输入退款理由", MyOrderActivity.this);
				}else{
					// Only the free-text reason is URL-encoded before being placed in the request
					// body; the id is appended as it was given.
					tuikuan = "appkey=" + Interfaces.appKey + "&token=" + saveInfoService.getData("token") + "&content="+Uri.encode(content) +  "&id=" + id;
					timer = new Timer();
					timer.schedule(new TuiKuan(), 0);
					if (dialog!=null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
	}

}
