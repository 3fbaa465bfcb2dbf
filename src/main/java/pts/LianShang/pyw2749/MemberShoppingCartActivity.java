/*
 * Shows the member's shopping cart and lets the user change an item's quantity in a dialog, delete
 * the selected items, or open order confirmation with them. Each server request runs as a
 * ShoppingCartListTask on a fresh Timer thread and reports back by posting message codes to
 * shoppingCartHandler, which updates the adapter, dialog and totals on the main thread. onResume
 * builds the token-based request prefixes, and the click handlers add ids and counts to them, so a
 * request relies on onResume having run first. The adapter calls alterHappen to recompute the
 * totals from the selected rows.
 */
package pts.LianShang.pyw2749;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.adapter.ShoppingCartListAdapter;
import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.ShoppingCartListBean;
import pts.LianShang.data.ShoppingCartListItemBean;
import pts.LianShang.util.StringUtils;
import pts.LianShang.widget.NumberAlterWindow;

/**
 * 会员中心购物车页面
 * 
 */
public class MemberShoppingCartActivity extends BaseActivity implements
		View.OnClickListener, ShoppingCartListAdapter.OnAlterHappenListener {

	/**
	 * Holds the most recently created instance; onCreate assigns it.
	 */
	public static MemberShoppingCartActivity intence = null;

	/** 显示ProgressDialog */
	private static final int MSG_PROGRESS_SHOW = 1;
	/** 消失ProgressDialog */
	private static final int MSG_PROGRESS_DISMISS = 2;
	/** 页面数据拿到后显示界面 */
	private static final int MSG_ADDDATA_LIST = 3;
	/** 修改了当前item数量 */
	private static final int MSG_UPDATA_LIST = 4;
	/** 删除了所选item */
	private static final int MSG_DELETE_SUCCESS = 5;

	/**
	 * Created with no Looper argument while the activity is being built, so it handles messages on
	 * the main thread; background tasks reach the views only through it. MSG_ codes and CMD_ codes
	 * share the values 1 to 3 but are read by different switches.
	 */
	private Handler shoppingCartHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_LIST:
				dismissProgress();

				// The first successful load creates the adapter, passing this activity both as the
				// context and as its OnAlterHappenListener; later loads keep that adapter and hand
				// it the new list.
				if (shoppingCartListAdapter == null) {
					shoppingCartListAdapter = new ShoppingCartListAdapter(
							MemberShoppingCartActivity.this,
							shoppingCartListBean.getList(),
							MemberShoppingCartActivity.this);
					listView.setAdapter(shoppingCartListAdapter);
				} else {
					shoppingCartListAdapter.updata(shoppingCartListBean
							.getList());
				}
				break;
			case MSG_UPDATA_LIST:
				dismissProgress();
				if (shoppingCartListAdapter != null) {
					// The row is updated from the position stored in the dialog and the count
					// shown in tv_alter_num when this message is handled.
					shoppingCartListAdapter.alter(
							numberAlterWindow.getPos(),
							tv_alter_num.getText().toString());
					if (numberAlterWindow != null
							&& numberAlterWindow.isShowing()) {
						// cancel rather than dismiss, so the OnCancelListener also clears the
						// stored position and id.
						numberAlterWindow.cancel();
					}
				}
				break;
			case MSG_DELETE_SUCCESS:
				// After a delete the totals go back to zero and the cart is fetched again 380 ms
				// later to rebuild the list.
				tv_totle.setText("￥0");
				tv_price_totle.setText("商品总额:￥0");
				tv_post_totle.setText("运费:￥0");
				dismissProgress();
				timer = new Timer();
				timer.schedule(new ShoppingCartListTask(CMD_GET_SHOPPING_CART),
						380);
				break;

			default:
				break;
			}
		}

	};

	private RelativeLayout relative_title;

	/** 返回按钮 */
	private ImageView image_back;
	/** 结算按钮 */
	private Button btn_pay;
	/** 删除按钮 */
	private Button btn_del;

	private TextView tv_totle;
	private TextView tv_price_totle;
	private TextView tv_post_totle;

	private ListView listView;
	/** 购物车获取数据 */
	private ShoppingCartListBean shoppingCartListBean;
	/** 购物车listView适配器 */
	private ShoppingCartListAdapter shoppingCartListAdapter;

	private MyHttp getDateFromHttp;
	/** 请求购物车接口 */
	private static final int CMD_GET_SHOPPING_CART = 1;
	/** 修改购物车商品接口 */
	private static final int CMD_ALTER_NUM = 2;
	/** 删除购物车商品接口 */
	private static final int CMD_DELETE_ITEM = 3;

	/**
	 * Body of the cart list request: appkey plus the stored token, rebuilt on each onResume.
	 */
	private String postdata;
	/** 修改购物车商品数量的请求参数 */
	private String postdata_alternum;
	/**
	 * Holds appkey and token; the sure button appends the item id and the new count.
	 */
	private String postdata_alternum_prefix;

	/** 修改购物车数量提示框 */
	private NumberAlterWindow numberAlterWindow;
	/** 修改数量后提示框显示数量 */
	private TextView tv_alter_num;
	/** 修改数量后提示框按钮 */
	private ImageView btn_alter_num_add;
	private ImageView btn_alter_num_reduce;
	private Button btn_alter_num_sure;
	private Button btn_alter_num_cancle;

	private Timer timer;

	private SaveInfoService saveInfoService;

	private String postdata_del;
	/**
	 * Same as the other prefixes plus type=del; the delete button appends the comma-joined ids.
	 */
	private String postdata_del_prefix;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_shopping_cart);
		intence = this;
		ActivityManager.getInstance().addActivity(this);

		getDateFromHttp = new MyHttp(this);

		saveInfoService = new SaveInfoService(this);

		relative_title = (RelativeLayout) findViewById(R.id.relative_shopping_cart_1);

		listView = (ListView) findViewById(R.id.listview_member_shopping_cart);

		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);

		btn_pay = (Button) findViewById(R.id.btn_shopping_cart_pay);
		btn_pay.setOnClickListener(this);

		tv_totle = (TextView) findViewById(R.id.tv_shopping_cart_total);

		tv_price_totle = (TextView) findViewById(R.id.tv_shopping_cart_proprice);
		tv_post_totle = (TextView) findViewById(R.id.tv_shopping_cart_freight);

		btn_del = (Button) findViewById(R.id.btn_shopping_cart_delete);
		btn_del.setOnClickListener(this);

		// 处理数量提示框
		numberAlterWindow = new NumberAlterWindow(this, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, R.style.MyDialogStyle);
		
		// Runs on every cancel, from the cancel button or after a successful change, resetting the
		// stored row position to 0 and the item id to an empty string.
		numberAlterWindow.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (numberAlterWindow!=null) {
					numberAlterWindow.setPos(0);
					numberAlterWindow.setId_alter("");
				}
			}
		});
		tv_alter_num = (TextView) numberAlterWindow
				.findViewById(R.id.tv_modify_number_num);

		btn_alter_num_add = (ImageView) numberAlterWindow
				.findViewById(R.id.btn_modify_number_add);
		btn_alter_num_reduce = (ImageView) numberAlterWindow
				.findViewById(R.id.btn_modify_number_reduce);
		btn_alter_num_sure = (Button) numberAlterWindow
				.findViewById(R.id.btn_modify_number_sure);
		btn_alter_num_cancle = (Button) numberAlterWindow
				.findViewById(R.id.btn_modify_number_cancle);

		btn_alter_num_cancle.setOnClickListener(this);
		btn_alter_num_add.setOnClickListener(this);
		btn_alter_num_reduce.setOnClickListener(this);
		btn_alter_num_sure.setOnClickListener(this);
		
		// themeColor comes from BaseActivity; Color.parseColor throws IllegalArgumentException if
		// it is not a colour string it can parse.
		btn_alter_num_add.setBackgroundColor(Color.parseColor(themeColor));
		btn_alter_num_reduce.setBackgroundColor(Color.parseColor(themeColor));
		btn_alter_num_sure.setBackgroundColor(Color.parseColor(themeColor));
		btn_alter_num_cancle.setBackgroundColor(Color.parseColor(themeColor));
		
		themeChange();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Totals start at zero on every resume, because the list is reloaded, and stay there until
		// alterHappen recomputes them.
		tv_totle.setText("￥0");
		tv_price_totle.setText("商品总额:￥0");
		tv_post_totle.setText("运费:￥0");
		// The token is read again on each resume, so all three request kinds use the currently
		// saved one.
		String token = saveInfoService.getData("token");
		postdata = "appkey=" + Interfaces.appKey + "&token=" + token;

		postdata_alternum_prefix = "appkey=" + Interfaces.appKey + "&token=" + token;
		
		postdata_del_prefix = "appkey=" + Interfaces.appKey + "&token=" + token +"&type=del";
		timer = new Timer();
		timer.schedule(new ShoppingCartListTask(CMD_GET_SHOPPING_CART), 380);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_shopping_cart_delete:// 删除所选
			// Acts only when the list has rows; with nothing selected the user gets a toast
			// instead of a request, and a delay of 0 starts the request at once on the timer
			// thread.
			if (shoppingCartListAdapter != null
					&& shoppingCartListAdapter.getCount() > 0) {
				String ids_del = getIDFromSelectedItem();
				if (!TextUtils.isEmpty(ids_del)) {
					postdata_del = postdata_del_prefix+"&id="+ids_del;
					timer = new Timer();
					timer.schedule(
							new ShoppingCartListTask(CMD_DELETE_ITEM), 0);
				} else {
					ToastUtil.showToast("请选择产品！", this);
				}
				
			}
			break;
		case R.id.btn_shopping_cart_pay:// 提交订单页面
			if (shoppingCartListAdapter != null
					&& shoppingCartListAdapter.getCount() > 0) {
				String ids_pay = getIDFromSelectedItem();
				if (!TextUtils.isEmpty(ids_pay)) {
					// Order confirmation gets the comma-joined ids and the "from" extra this
					// activity was started with, which is null if that extra was absent.
					Intent intent = new Intent(this,
							OrderConfirmActivity.class);
					intent.putExtra("id", ids_pay);
					intent.putExtra("from", getIntent().getStringExtra("from"));
					startActivity(intent);
				} else {
					ToastUtil.showToast("请选择产品！", this);
				}

			}
			break;
		// The quantity text in a list row also uses this listener; its tags carry the cart item id
		// and the row position, and substring(3) drops the first three characters of the row text
		// to leave the count.
		case R.id.tv_item_shopping_cart_number:
			if (numberAlterWindow != null) {

				if (numberAlterWindow.isShowing()) {
					numberAlterWindow.dismiss();
				} else {
					numberAlterWindow.show();
					numberAlterWindow.setId_alter(String.valueOf(v
							.getTag(R.string.tag_id)));
					tv_alter_num.setText(((TextView) v).getText().toString()
							.substring(3));
					numberAlterWindow.setPos((Integer) v
							.getTag(R.integer.tag_pos));
				}
			}

			break;
		case R.id.btn_modify_number_reduce:
			if (numberAlterWindow != null) {
				// Integer.valueOf throws NumberFormatException if the text is not a whole number;
				// reduce stops at 1, so the count never drops below 1, while add has no upper
				// limit of its own.
				int count = Integer.valueOf(tv_alter_num.getText().toString());
				if (count > 1) {
					--count;
					tv_alter_num.setText("" + count);
				}
			}
			break;
		case R.id.btn_modify_number_add:
			if (numberAlterWindow != null) {
				int count = Integer.valueOf(tv_alter_num.getText().toString()) + 1;
				tv_alter_num.setText("" + count);
			}
			break;
		case R.id.btn_modify_number_cancle:
			if (numberAlterWindow != null && numberAlterWindow.isShowing()) {
				numberAlterWindow.cancel();
			}
			break;
		case R.id.btn_modify_number_sure:
			if (numberAlterWindow != null && numberAlterWindow.isShowing()) {
				// For item id 12 and count 3 the body ends in "&id=12&num=3"; the dialog stays
				// open until MSG_UPDATA_LIST cancels it, so after a failure it is still open.
				postdata_alternum = postdata_alternum_prefix+"&id=" + numberAlterWindow.getId_alter()
						+ "&num=" + tv_alter_num.getText().toString();
				timer = new Timer();
				timer.schedule(new ShoppingCartListTask(CMD_ALTER_NUM), 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs one request on the Timer's background thread, chosen by type. Each of the three request
	 * types first posts MSG_PROGRESS_SHOW and then, on every path, exactly one message whose
	 * handler dismisses the progress dialog.
	 */
	private class ShoppingCartListTask extends TimerTask {

		/** 请求类型 */
		private int type;

		public ShoppingCartListTask(int which) {
			type = which;
		}

		@Override
		public void run() {
			// Gives this timer thread a Looper because ToastUtil is called from it below; every
			// request uses a new Timer, so prepare never runs twice on the same thread.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case CMD_GET_SHOPPING_CART:
				String content = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_SHOPPINGCART_LIST, postdata);
				if (!TextUtils.isEmpty(content)) {
					shoppingCartListBean = ParseData
							.parseShoppingCartList(content);
					if (shoppingCartListBean != null) {
						// A returns value of "0" means the server refused, and its message is
						// shown; any other value is treated as success.
						if (shoppingCartListBean.getReturns().equals("0")) {
							ToastUtil.showToast(
									shoppingCartListBean.getMessage(),
									MemberShoppingCartActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							sendHandlerMessage(MSG_ADDDATA_LIST);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			case CMD_ALTER_NUM:
				String content_num = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_SHOPPINGCART_UPDATA_COUNT,
						postdata_alternum);
				if (!TextUtils.isEmpty(content_num)) {
					try {
						JSONObject jsonObject = new JSONObject(content_num);
						// getString throws JSONException when the key is missing, which falls into
						// the catch and just dismisses the progress dialog.
						if (jsonObject.getString("returns").equals("0")) {
							ToastUtil.showToast(jsonObject.getString("message"),
									MemberShoppingCartActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							ToastUtil.showToast("修改数量成功！", MemberShoppingCartActivity.this);
							sendHandlerMessage(MSG_UPDATA_LIST);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			case CMD_DELETE_ITEM:
				String content_del = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_SHOPPINGCART_UPDATA_DEL,
						postdata_del);
				if (!TextUtils.isEmpty(content_del)) {
					try {
						JSONObject jsonObject = new JSONObject(content_del);
						if (jsonObject.getString("returns").equals("0")) {
							ToastUtil.showToast(jsonObject.getString("message"),
									MemberShoppingCartActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							ToastUtil.showToast("删除成功！", MemberShoppingCartActivity.this);
							sendHandlerMessage(MSG_DELETE_SUCCESS);
						}

					} catch (JSONException e) {
						e.printStackTrace();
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
		btn_pay.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * Joins the ids of the selected rows in list order with commas, so selected ids 4 and 9 give
	 * "4,9". The count test keeps a comma from coming first, and the result is an empty string
	 * when there is no adapter, no rows, or no selection.
	 */
	public String getIDFromSelectedItem() {
		String result = "";
		int count = 0;
		if (shoppingCartListAdapter != null
				&& shoppingCartListAdapter.getCount() > 0) {
			for (int i = 0; i < shoppingCartListAdapter.getCount(); i++) {
				ShoppingCartListItemBean itemBean = (ShoppingCartListItemBean) shoppingCartListAdapter
						.getListContent().get(i);
				if (itemBean.isSelect()) {
					if(count==0){
						result += itemBean.getId();
					}else if(count>0){
						result += "," + itemBean.getId();
					}
					count++;
				}
			}
			return result;
		}

		return result;
	}

	/**
	 * 发送消息到线程通知更新UI
	 * 
	 * @param what
	 */
	private void sendHandlerMessage(int what) {
		// obtainMessage reuses a pooled Message, and sendMessage may be called from any thread;
		// handling always happens on the handler's main-thread looper.
		Message msg = shoppingCartHandler.obtainMessage();
		msg.what = what;
		shoppingCartHandler.sendMessage(msg);
	}

	@Override
	public void alterHappen(List<ShoppingCartListItemBean> list) {
		// posts is never changed, so the total always equals the goods sum. A selected row with
		// price "12.5" and num "2" adds 25.0. Rows whose price or num is the literal text "null"
		// add nothing, and other non-numeric text makes Double.valueOf throw
		// NumberFormatException.
		double prices = 0;// 商品价格
		double posts = 0;// 运费
		for (int i = 0; i < list.size(); i++) {
			ShoppingCartListItemBean itemBean = list.get(i);
			if (itemBean.isSelect()) {
				if (!itemBean.getNum().equals("null")
						&& !itemBean.getPrice().equals("null")) {
					prices = prices
							+ (Double.valueOf(itemBean.getPrice()) * Double
									.valueOf(itemBean.getNum()));
				} else {
					prices = prices + 0;
				}
			}
		}
		double totle = prices + posts;
		// An empty result from StringUtils.getPrice falls back to showing ￥0.
		String zongjia = StringUtils.getPrice(totle + "");
		if (!StringUtils.isEmpty(zongjia)) {
			tv_totle.setText("￥" + zongjia);
		} else {
			tv_totle.setText("￥0");
		}
		String shangpingjia = StringUtils.getPrice(prices + "");
		if (!StringUtils.isEmpty(shangpingjia)) {
			tv_price_totle.setText("商品总额:￥" + shangpingjia);
		} else {
			tv_price_totle.setText("商品总额:￥0");
		}
		// The double is appended without formatting, so the freight label shows 0.0.
		tv_post_totle.setText("运费:￥" + posts);

	}
}
