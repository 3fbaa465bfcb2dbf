/*
 * Shows one order's details and lets the buyer start an Alipay payment for it. onCreate finds the
 * views and reads the order id from the intent. Each onResume builds the POST body and runs
 * OrderDetailTask on a Timer thread after 380 ms. That task fetches and parses the order into
 * orderDetailBean, then posts messages to orderDetailHandler, which fills the views on the main
 * thread. The order status stored in statu by addDataOrderDetail decides the pay button's
 * visibility and the per-item review buttons that MyAdapter draws. The pay click reads the same
 * orderDetailBean field.
 */
package pts.LianShang.pyw2749;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.alipay.AliPayHelp;
import pts.LianShang.alipay.Order;
import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MDCode;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.OrderDetailBean;
import pts.LianShang.data.OrderDetailPdcItemBean;
import pts.LianShang.util.ListViewUtil;
import pts.LianShang.util.StringUtils;

/**
 * @category 订单详情
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Points to the most recently created instance so other classes can reach it; it is set in
	 * onCreate and never cleared here.
	 */
	public static OrderDetailActivity intence = null;
	private TextView tv_nametel, tv_shopinfo, tv_ordertime, tv_ordernum, tv_paytype,
			tv_logistic, tv_prices, tv_status;
	private LayoutInflater inflater;
	private ListView pdcdetail_list;
	private ImageLoader imageLoader;
	private OrderDetailBean orderDetailBean;
	private Button btn_pay;
	private ImageView image_back;
	private RelativeLayout relative_title;
	private Order order;
	/**
	 * Message codes understood by orderDetailHandler; MSG_ADDDATA is sent only after
	 * orderDetailBean has been filled by the background task.
	 */
	private static final int MSG_ADDDATA = 3;
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private String postdata_orderdetail;// post数据
	private SaveInfoService saveInfoService;
	private static final int MSG_ADDORDER_SUCCESS = 4;// 下单成功
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	private MyHttp getDateFromHttp;
	private Timer timer;
	private String id = "";
	private TextView product_isempty;
	/**
	 * Trimmed status text set by addDataOrderDetail and read later by MyAdapter.getView to decide
	 * whether review buttons appear.
	 */
	private String statu;// 订单状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		ActivityManager.getInstance().addActivity(this);
		intence=this;
		order = new Order();
		initview();
	}

	private void initview() {
		getDateFromHttp = new MyHttp(this);
		saveInfoService = new SaveInfoService(this);
		imageLoader = ImageLoader.getInstance();
		inflater = getLayoutInflater();
		relative_title = (RelativeLayout) findViewById(R.id.relative_order_detail_title);
		btn_pay = (Button) findViewById(R.id.btn_order_detail_pay);
		btn_pay.setOnClickListener(this);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		tv_nametel = (TextView) findViewById(R.id.tv_order_detail_nametel);
		tv_status = (TextView) findViewById(R.id.tv_order_detail_status);
		tv_shopinfo = (TextView) findViewById(R.id.tv_order_detail_shop);
		tv_ordernum = (TextView) findViewById(R.id.tv_order_detail_ordernum);
		tv_ordertime = (TextView) findViewById(R.id.tv_order_detail_ordertime);
		tv_logistic = (TextView) findViewById(R.id.tv_order_detail_pay_1);
		tv_prices = (TextView) findViewById(R.id.tv_order_detail_pay_2);
		tv_paytype = (TextView) findViewById(R.id.tv_order_detail_paytype);
		product_isempty = (TextView) findViewById(R.id.product_isempty);
		pdcdetail_list = (ListView) findViewById(R.id.pdcdetail_list);
		// Must run after relative_title and btn_pay are found, because themeChange colours both
		// and would fail on null views.
		themeChange();

		// Only stored here; it is sent to the server each time onResume builds the POST body.
		id = getIntent().getStringExtra("id");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume so the latest saved token is used.
		postdata_orderdetail = "appkey=" + Interfaces.appKey + "&id=" + id + "&token="
				+ saveInfoService.getData("token");
		timer = new Timer();
		// Each resume creates a new Timer and refetches, so returning from payment or review
		// screens reloads the order.
		timer.schedule(new OrderDetailTask(), 380);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_order_detail_pay:// 支付
			if (orderDetailBean != null) {
				// Payment proceeds only for Alipay orders whose status is "0" (unpaid); any other
				// type or status shows the not-supported toast.
				if (orderDetailBean.getType().equals("alipay")
						&& orderDetailBean.getStatus().equals("0")) {
					parsePrivateRSA(orderDetailBean);// 解析支付宝私钥
					order.setSubject(orderDetailBean.getPartner());// 订单标题
					order.setBody(orderDetailBean.getBody());// 产品描述
					order.setOrderId(orderDetailBean.getId());// 订单号
					String shangpingjia = StringUtils.getPrice(orderDetailBean.getPrice());
					if (!StringUtils.isEmpty(shangpingjia)) {
						String post = StringUtils.getPrice(orderDetailBean.getPost());
						// Total is goods price plus postage when postage is non-empty, e.g. 10 and
						// 5 give 15.0, which is formatted again by getPrice. An empty goods price
						// means a negotiable price, so payment is refused.
						Double total = Double.parseDouble(shangpingjia);
						if (!StringUtils.isEmpty(post)) {
							total = Double.parseDouble(post) + Double.parseDouble(shangpingjia);
						}
						order.setPrice(StringUtils.getPrice("" + total));// 价格
						order.setNotify_url_zfb(orderDetailBean.getHttp_return());// 回调地址
						order.setSeller_id_zfb(orderDetailBean.getAlipay_pid());// 卖家支付宝账户
						order.setPartner_zfb(orderDetailBean.getAlipay_pid());// 合作商户ID
						// rsa_key was filled by parsePrivateRSA a few lines above; it stays empty
						// if the bean had no partner_rsa.
						order.setPrivate_key_zfb(rsa_key);// 支付宝私钥
						order.setPublic_key_zfb("");
						new AliPayHelp(this, order);
					} else {
						ToastUtil.showToastL("价格面议的产品不支持支付宝支付\n请等待商家与您联系！", this);
					}
				} else
					ToastUtil.showToast("该商家不支持支付宝支付！", this);
			}
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_pay.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * @category 向handler发送消息
	 * @param what
	 */
	private void sendHandlerMessage(int what) {
		// obtainMessage takes a pooled Message. Because sendMessage is thread-safe, the timer
		// thread can call this and the work runs on the handler's thread.
		Message msg = orderDetailHandler.obtainMessage();
		msg.what = what;
		orderDetailHandler.sendMessage(msg);
	}

	/**
	 * 布局内更新UI
	 */
	private Handler orderDetailHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;

			case MSG_ADDDATA:
				dismissProgress();
				// Reads the shared field written by the timer thread before this message was sent.
				addDataOrderDetail(orderDetailBean);
				break;
			case MSG_ADDORDER_SUCCESS:
				dismissProgress();
				break;
			}
		};
	};

	private String rsa_key = "";

	/**
	 * 取支付宝私钥
	 * 
	 * @param bean
	 */
	private void parsePrivateRSA(OrderDetailBean bean) {
		if (bean != null) {
			// Builds the marker that is stripped from partner_rsa: the MD5 of order id plus price,
			// followed by the literal "partner_rsa".
			String info = MDCode.getMd5Value(bean.getId() + bean.getPrice())
					+ "partner_rsa";
			if (!TextUtils.isEmpty(bean.getPartner_rsa())) {
				String key = bean.getPartner_rsa();
				// Base64.DEFAULT appends a line break, so the encoded marker is trimmed before it
				// is removed. The remaining text is then Base64-decoded into rsa_key.
				String AAA = Base64.encodeToString(info.getBytes(), Base64.DEFAULT);
				String key_1 = key.replace(AAA.trim(), "");
				rsa_key = new String(Base64.decode(key_1.trim(), Base64.DEFAULT));
			}
		}
	}

	/**
	 * @category 添加数据给控件
	 * @param bean
	 */
	private void addDataOrderDetail(OrderDetailBean bean) {
		if (bean != null) {
			tv_nametel.setText(bean.getContact() + "," + bean.getTel() + "\n" + bean.getAddress()
					+ "," + bean.getCode());
			// statu must be set before the adapter is created below, since getView reads it.
			statu = bean.getStatus().trim();
			// Status codes map as 0 unpaid, 1 paid, 2 completed, 3 closed, 5 refunded. Only unpaid
			// shows the pay button, and any other code leaves the status text and button
			// unchanged.
			if (!TextUtils.isEmpty(statu)) {
				if (statu.equals("0")) {
					tv_status.setText("未付款");
					btn_pay.setVisibility(View.VISIBLE);
				} else if (statu.equals("1")) {
					tv_status.setText("已付款");
					btn_pay.setVisibility(View.GONE);
				} else if (statu.equals("2")) {
					tv_status.setText("已完成");
					btn_pay.setVisibility(View.GONE);
				} else if (statu.equals("3")) {
					tv_status.setText("交易关闭");
					btn_pay.setVisibility(View.GONE);
				} else if (statu.equals("5")) {
					tv_status.setText("已退款");
					btn_pay.setVisibility(View.GONE);
				}
			}
			if (!TextUtils.isEmpty(bean.getPartner()))
				tv_shopinfo.setText(bean.getPartner());// 商家信息
			tv_ordertime.setText("订单时间:" + bean.getTime());
			tv_ordernum.setText("订单编号:" + bean.getId());
			if (bean.getType().equals("alipay"))
				tv_paytype.setText("支付类型:支付宝");
			else
				tv_paytype.setText("支付类型:现金支付");
			String yunfei = StringUtils.getPrice(bean.getPost());
			if (!StringUtils.isEmpty(yunfei))
				tv_logistic.setText("运费:" + yunfei + "元");
			else
				tv_logistic.setText("运费:免邮费");
			String price = StringUtils.getPrice(bean.getPrice());
			// Combines goods price and postage. Either part alone is shown as is, and when both
			// are empty the label reads negotiable price.
			if (!StringUtils.isEmpty(price) && !StringUtils.isEmpty(yunfei)) {
				String total_price = StringUtils.getPrice(""
						+ (Double.parseDouble(price) + Double.parseDouble(yunfei)));
				tv_prices.setText("￥" + total_price);
			} else if (!StringUtils.isEmpty(price) && StringUtils.isEmpty(yunfei)) {
				tv_prices.setText("￥" + price);
			} else if (StringUtils.isEmpty(price) && !StringUtils.isEmpty(yunfei)) {
				tv_prices.setText("￥" + yunfei);
			} else
				tv_prices.setText("价格面议");
			pdcdetail_list.setAdapter(new MyAdapter(bean.getList()));
			// The list is sized to all its children, presumably so it can sit inside another
			// scrolling layout without its own scrolling.
			ListViewUtil.setListViewHeightBasedOnChildren(this, pdcdetail_list);
		}
	}

	/**
	 * Displays the order's product lines. A null list yields zero rows.
	 */
	class MyAdapter extends BaseAdapter {
		List<OrderDetailPdcItemBean> list;

		public MyAdapter(List<OrderDetailPdcItemBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder hold;
			// Standard holder pattern: views are looked up once per inflated row and kept in the
			// tag for recycled rows.
			if (convertView == null) {
				hold = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_order_detail_shops, null);
				hold.imageView = (ImageView) (convertView
						.findViewById(R.id.image_item_shopping_cart));
				hold.tv_title = (TextView) (convertView
						.findViewById(R.id.tv_item_shopping_cart_title));
				hold.tv_num = (TextView) (convertView
						.findViewById(R.id.tv_item_shopping_cart_number));
				hold.tv_price = (TextView) (convertView
						.findViewById(R.id.tv_item_shopping_cart_price));
				hold.guige = (TextView) (convertView.findViewById(R.id.guige));
				hold.btn_item_shopping_cart = (TextView) (convertView
						.findViewById(R.id.btn_item_shopping_cart));
				convertView.setTag(hold);
			} else {
				hold = (ViewHolder) convertView.getTag();
			}
			final OrderDetailPdcItemBean itemBean = list.get(position);

			String guige = itemBean.getGuige();
			String yanse = itemBean.getBuff().trim();
			// Spec and buff text are hidden only when both are empty. Otherwise they are joined
			// with an HTML non-breaking space and rendered through Html.fromHtml.
			if (StringUtils.isEmpty(guige) && StringUtils.isEmpty(yanse)) {
				hold.guige.setVisibility(View.GONE);
			} else {
				hold.guige.setVisibility(View.VISIBLE);
				hold.guige.setText(Html.fromHtml(guige + "&nbsp;" + yanse));
			}
			imageLoader.displayImage(itemBean.getImg(), hold.imageView);
			hold.tv_num.setText("数量:" + itemBean.getNum());
			hold.tv_title.setText(itemBean.getName());
			String price = StringUtils.getPrice(itemBean.getPrice());
			if (!StringUtils.isEmpty(price))
				hold.tv_price.setText("￥" + price);
			else
				hold.tv_price.setText("价格面议");
			// 订单状态:0待付款.1已付款.2已完成.3交易关闭.5已退款
			if (!StringUtils.isEmpty(statu) && statu.equals("2")) {
				hold.btn_item_shopping_cart.setVisibility(View.VISIBLE);
				hold.btn_item_shopping_cart.setBackgroundColor(Color.parseColor(themeColor));
			} else {
				hold.btn_item_shopping_cart.setVisibility(View.GONE);
			}
			// 评价:0写评价,1已评论
			String type = itemBean.getType();//0未评价.1已评价
			// Per-item type "0" turns the button into a link to CommentWriteActivity, passing the
			// item id and, when loaded, the order id. Type "1" greys it out as already reviewed.
			if (!StringUtils.isEmpty(type)) {
				hold.btn_item_shopping_cart.setBackgroundColor(Color.parseColor(themeColor));
				if (type.equals("0")) {
					hold.btn_item_shopping_cart.setText("评价");
					hold.btn_item_shopping_cart.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(OrderDetailActivity.this, CommentWriteActivity.class);
							intent.putExtra("id", list.get(position).getId());
							if (orderDetailBean != null) {
								intent.putExtra("orderId", orderDetailBean.getId());
							}
							startActivity(intent);
						}
					});
				} else if (type.equals("1")) {
					hold.btn_item_shopping_cart.setTextColor(R.color.gray_999999);
					hold.btn_item_shopping_cart.setBackgroundColor(Color.parseColor("#f0f0f0"));
					hold.btn_item_shopping_cart.setText("已评价");
				}
			}
			return convertView;
		}
	}

	/**
	 * Runs on the Timer's thread. It performs the blocking POST, stores the parsed result in
	 * orderDetailBean, and signals the handler.
	 */
	private class OrderDetailTask extends TimerTask {
		@Override
		public void run() {
			// Gives this timer thread a Looper, since the toast below is shown from off the main
			// thread.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_ODER_MY_DETAIL, postdata_orderdetail);
			if (!TextUtils.isEmpty(content)) {
				orderDetailBean = ParseData.parseOrderDetail(content);
				if (orderDetailBean != null) {
					// A returns value of "0" means the server reported a failure. Its message is
					// toasted and only the progress is dismissed, so the views are not filled.
					if (orderDetailBean.getReturns().equals("0")) {
						ToastUtil.showToast(orderDetailBean.getMessage(), OrderDetailActivity.this);
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					} else {
						sendHandlerMessage(MSG_ADDDATA);
					}
				} else
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
			} else
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}
	}

	class ViewHolder {
		ImageView imageView;
		TextView guige;
		TextView btn_item_shopping_cart;
		TextView tv_title, tv_num, tv_price;
	}
}
