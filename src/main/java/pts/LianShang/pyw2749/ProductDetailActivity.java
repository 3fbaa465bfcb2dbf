/*
 * Shows one product fetched by its id extra. From here the user can open the shop, dial it, read
 * comments, toggle a favorite, or go on to buy. Network calls run as PdcDetailTask on a Timer
 * thread, which posts message codes to pdcDetailHandler on the main thread. pdcDetailBean is null
 * until the first successful load, so the shop, phone, favorite and buy actions do nothing before
 * then. The static intence points at the latest live instance.
 */
package pts.LianShang.pyw2749;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcCollectBean;
import pts.LianShang.data.PdcDetailBean;
import pts.LianShang.data.PdcPCSItemBean;
import pts.LianShang.util.StringUtils;

/**
 * 商品详情
 */
public class ProductDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/** 下单、支付后由OrderConfirmActivity、AliPayHelp关闭 */
	public static ProductDetailActivity intence = null;

	/**
	 * Codes sent from PdcDetailTask to pdcDetailHandler.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_PDCDETAIL = 3;
	private static final int MSG_COLLECT_SUCCESS = 4;
	private static final int MSG_SHOW_MESSAGE = 5;
	/** 普通商品购买（团购为"1"，热卖为"0"） */
	private static final String TYPE_NORMAL = "2";

	private RelativeLayout relative_title;
	private TextView tv_title, tv_content, tv_price, tv_price_yj, tv_yunfei,
			tv_pifa;
	private Button btn_renqi, btn_shiyong, btn_collect, btn_goumai;
	private ViewPager viewPager;
	private LinearLayout linear_pifa;

	private MyHttp getDateFromHttp;
	private SaveInfoService saveInfoService;
	/**
	 * Runs one task at a time; it is replaced whenever a favorite request is issued.
	 */
	private Timer timer;
	/**
	 * id comes from the launching Intent. The two postdata strings are request bodies built before
	 * their task is scheduled.
	 */
	private String id, postdata_detail, postdata_collect;
	private PdcDetailBean pdcDetailBean;
	/**
	 * Last favorite response; it is read only on the timer thread to decide which message to send.
	 */
	private PdcCollectBean pdcCollectBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		ActivityManager.getInstance().addActivity(this);
		// Set on every creation, so a newer detail screen takes over the static from an older one.
		intence = this;
		initview();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();// 手上的做完，线程就结束
		// Clears the static only if no newer instance has already replaced it.
		if (intence == this) {
			intence = null;
		}
	}

	private void initview() {
		getDateFromHttp = new MyHttp(this);
		saveInfoService = new SaveInfoService(this);

		relative_title = (RelativeLayout) findViewById(R.id.relative_prodetail_1);
		tv_title = (TextView) findViewById(R.id.tv_prodetail_title);
		// A title extra shows at once; addDataPdcDetail later overwrites it with the product name.
		String title = getIntent().getStringExtra("title");
		if (!StringUtils.isEmpty(title)) {
			tv_title.setText(title);
		}
		findViewById(R.id.image_back).setOnClickListener(this);
		findViewById(R.id.btn_prodetail_shop).setOnClickListener(this);
		findViewById(R.id.btn_prodetail_tel).setOnClickListener(this);
		findViewById(R.id.btn_prodetail_3).setOnClickListener(this);
		findViewById(R.id.btn_prodetail_gouwuche).setOnClickListener(this);
		btn_renqi = (Button) findViewById(R.id.btn_prodetail_1);
		btn_shiyong = (Button) findViewById(R.id.btn_prodetail_2);
		btn_collect = (Button) findViewById(R.id.btn_prodetail_4);
		btn_collect.setOnClickListener(this);
		btn_goumai = (Button) findViewById(R.id.btn_prodetail_goumai);
		btn_goumai.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewpager_prodetail);
		tv_content = (TextView) findViewById(R.id.tv_prodetail_content);
		tv_price = (TextView) findViewById(R.id.tv_prodetail_price);
		tv_price_yj = (TextView) findViewById(R.id.tv_prodetail_price_yj);
		// Strikes through this price so it reads as the value before the current one.
		tv_price_yj.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_yunfei = (TextView) findViewById(R.id.tv_prodetail_yunfei);
		tv_pifa = (TextView) findViewById(R.id.pifa);
		linear_pifa = (LinearLayout) findViewById(R.id.linear_pifa);

		// Needs relative_title and btn_goumai already found, because themeChange colors both.
		themeChange();

		// A missing extra leaves id null, which the concatenation below sends as the text "null".
		id = getIntent().getStringExtra("id");
		// 带上token，服务器才能答出是否已收藏(shoucang)
		postdata_detail = "appkey=" + Interfaces.appKey + "&id=" + id
				+ "&token=" + saveInfoService.getData("token");
		timer = new Timer();
		// A delay of 0 runs the detail load at once on the timer's own thread.
		timer.schedule(new PdcDetailTask(1), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_prodetail_shop:
			if (pdcDetailBean != null) {
				Intent intent = new Intent(this, ShopDetailActivity.class);
				// Opens the shop using the partner id from the loaded detail, with a blank title.
				intent.putExtra("id", pdcDetailBean.getPartner_id());
				intent.putExtra("title", "");
				startActivity(intent);
			}
			break;
		case R.id.btn_prodetail_tel:
			if (pdcDetailBean != null
					&& !StringUtils.isEmpty(pdcDetailBean.getPartner_tel())) {
				// ACTION_DIAL only fills in the dialer, so no call permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ pdcDetailBean.getPartner_tel()));
				startActivity(intent);
			}
			break;
		case R.id.btn_prodetail_3:
			Intent intent = new Intent(this, CommentListActivity.class);
			// Uses the id extra rather than the loaded bean, so comments open even before the
			// detail arrives.
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		case R.id.btn_prodetail_4:
			String token = saveInfoService.getData("token");
			if (TextUtils.isEmpty(token)) {
				ToastUtil.showToast("请用户先登录！", this);
			} else if (pdcDetailBean != null) {
				// 已收藏则取消收藏
				postdata_collect = "appkey=" + Interfaces.appKey + "&id="
						+ pdcDetailBean.getId() + "&token=" + token + "&type="
						+ (isCollected() ? "del" : "add");
				timer.cancel();// 上一个计时器做完手上的就结束，不留下线程
				timer = new Timer();
				// Example: shoucang "1" sends type=del, and on success the handler flips the flag
				// to "0".
				timer.schedule(new PdcDetailTask(2), 0);
			}
			break;
		case R.id.btn_prodetail_gouwuche:
			toBuy("1");
			break;
		case R.id.btn_prodetail_goumai:
			toBuy("2");
			break;
		default:
			break;
		}
	}

	/**
	 * 进入BuyActivity选数量、规格
	 * 
	 * @param to
	 *            "1"加入购物车，"2"立即购买
	 */
	private void toBuy(String to) {
		// Nothing happens until the detail has loaded, since every extra comes from pdcDetailBean.
		if (pdcDetailBean != null) {
			Intent intent = new Intent(this, BuyActivity.class);
			intent.putExtra("id", pdcDetailBean.getId());
			intent.putExtra("to", to);
			intent.putExtra("type", TYPE_NORMAL);
			intent.putExtra("from", "productdetail");
			// These casts need the bean's lists to be Serializable at runtime; a list that is not
			// would throw ClassCastException here.
			intent.putExtra("list_buff", (Serializable) pdcDetailBean.getList2());
			intent.putExtra("guige_list", (Serializable) pdcDetailBean.getList());
			intent.putExtra("guige_price", pdcDetailBean.getGuige_price());
			intent.putExtra("yuanjia", pdcDetailBean.getPrice_yj());
			intent.putExtra("jiage", pdcDetailBean.getPrice());
			startActivity(intent);
		}
	}

	private boolean isCollected() {
		// Only the exact string "1" counts as collected; null, "0" or anything else means not
		// collected.
		return "1".equals(pdcDetailBean.getShoucang());
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_goumai.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * 显示商品详情
	 */
	private void addDataPdcDetail() {
		// Runs on the main thread from the handler, after the task has stored pdcDetailBean.
		tv_title.setText(pdcDetailBean.getName());

		// 商品图片
		List<ImageView> list_image = new ArrayList<ImageView>();
		if (pdcDetailBean.getList_photoItems() != null) {
			for (PdcDetailBean.PhotoItem item : pdcDetailBean
					.getList_photoItems()) {
				ImageView imageView = new ImageView(this);
				// One ImageView is built per photo up front and handed to the pager. ImageLoader
				// fills the images in later.
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.getInstance().displayImage(item.getImage(), imageView);
				list_image.add(imageView);
			}
		}
		// A null photo list gives an empty pager rather than an error.
		viewPager.setAdapter(new PhotoPagerAdapter(list_image));

		// 价格
		String yuanjia = StringUtils.getPrice(pdcDetailBean.getPrice_yj());
		String youhuijia = StringUtils.getPrice(pdcDetailBean.getPrice());
		// Both present: tv_price shows price and tv_price_yj shows the struck price_yj. Only one
		// present: that one is shown alone. Neither: the price-on-request text is shown.
		if (!StringUtils.isEmpty(yuanjia) && !StringUtils.isEmpty(youhuijia)) {
			tv_price.setText("￥" + youhuijia);
			tv_price_yj.setVisibility(View.VISIBLE);
			tv_price_yj.setText("￥" + yuanjia);
		} else if (!StringUtils.isEmpty(yuanjia)) {
			tv_price.setText("￥" + yuanjia);
			tv_price_yj.setVisibility(View.GONE);
		} else if (!StringUtils.isEmpty(youhuijia)) {
			tv_price.setText("￥" + youhuijia);
			tv_price_yj.setVisibility(View.GONE);
		} else {
			tv_price.setText("价格面议");
			tv_price_yj.setVisibility(View.GONE);
		}
		String post = StringUtils.getPrice(pdcDetailBean.getPost());
		// An empty shipping value is shown as free shipping.
		tv_yunfei.setText(StringUtils.isEmpty(post) ? "运费：包邮" : "运费：￥" + post);

		// 批发价
		linear_pifa.removeAllViews();
		List<PdcPCSItemBean> list_pcs = pdcDetailBean.getList_pcs();
		if (list_pcs != null && list_pcs.size() > 0) {
			for (PdcPCSItemBean item : list_pcs) {
				// One row per tier; for example, num 10 and price 5 shows "≥10件" and "￥5".
				View view = getLayoutInflater().inflate(R.layout.item_price_pifa,
						null);
				((TextView) view.findViewById(R.id.tv_1)).setText("≥"
						+ item.getNum() + "件");
				((TextView) view.findViewById(R.id.tv_2)).setText("￥"
						+ item.getPrice());
				linear_pifa.addView(view);
			}
			tv_pifa.setVisibility(View.VISIBLE);
			linear_pifa.setVisibility(View.VISIBLE);
		} else {
			tv_pifa.setVisibility(View.GONE);
			linear_pifa.setVisibility(View.GONE);
		}

		btn_renqi.setText("人气:" + pdcDetailBean.getRenqi());
		btn_shiyong.setText("销量:" + pdcDetailBean.getShiyong());
		// The label follows the shoucang flag just loaded.
		btn_collect.setText(isCollected() ? "已收藏" : "收藏");

		// 商品描述
		if (!StringUtils.isEmpty(pdcDetailBean.getConcent())) {
			// The description is rendered as HTML; an empty one leaves the previous text in place.
			tv_content.setText(Html.fromHtml(pdcDetailBean.getConcent()));
		}
	}

	private void sendHandlerMessage(int what) {
		// Both overloads take the message from pdcDetailHandler, so they may be called from the
		// timer thread.
		Message msg = pdcDetailHandler.obtainMessage();
		msg.what = what;
		pdcDetailHandler.sendMessage(msg);
	}

	private void sendHandlerMessage(int what, String content) {
		Message msg = pdcDetailHandler.obtainMessage();
		msg.what = what;
		// Carries the server's message text for MSG_SHOW_MESSAGE.
		msg.obj = content;
		pdcDetailHandler.sendMessage(msg);
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler pdcDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_PDCDETAIL:
				dismissProgress();
				addDataPdcDetail();
				break;
			case MSG_COLLECT_SUCCESS:
				dismissProgress();
				// Flips the local flag instead of reloading, so "1" becomes "0" and the reverse.
				// The label and toast then read the new value.
				pdcDetailBean.setShoucang(isCollected() ? "0" : "1");
				btn_collect.setText(isCollected() ? "已收藏" : "收藏");
				ToastUtil.showToast(isCollected() ? "收藏成功!" : "取消收藏成功!",
						ProductDetailActivity.this);
				break;
			case MSG_SHOW_MESSAGE:
				dismissProgress();
				// Shows the server's own message whenever returns is "0".
				ToastUtil.showToast((String) msg.obj, ProductDetailActivity.this);
				break;
			default:
				break;
			}
		}
	};

	private class PdcDetailTask extends TimerTask {
		// 1==商品详情，2==收藏或取消收藏
		private int type;

		public PdcDetailTask(int which) {
			type = which;
		}

		@Override
		public void run() {
			// Every path below ends in a message that dismisses the dialog.
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1:
				String content = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_PDCDETAIL, postdata_detail);
				if (!TextUtils.isEmpty(content)) {
					PdcDetailBean bean = ParseData.parsePdcDetail(content);
					if (bean != null) {
						// returns "0" is treated as failure: the message is shown and
						// pdcDetailBean keeps its previous value.
						if (bean.getReturns().equals("0")) {
							sendHandlerMessage(MSG_SHOW_MESSAGE, bean.getMessage());
						} else {
							// Assigned on the timer thread before MSG_ADDDATA_PDCDETAIL is sent,
							// so the handler reads the new bean.
							pdcDetailBean = bean;
							sendHandlerMessage(MSG_ADDDATA_PDCDETAIL);
						}
					} else {
						// An unparsable or empty response only closes the dialog, with no message.
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			case 2:
				String content2 = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_PDCCOLLECT, postdata_collect);
				if (!TextUtils.isEmpty(content2)) {
					pdcCollectBean = ParseData.parsePdcCollect(content2);
					if (pdcCollectBean != null) {
						if (pdcCollectBean.getReturns().equals("0")) {
							sendHandlerMessage(MSG_SHOW_MESSAGE,
									pdcCollectBean.getMessage());
						} else {
							// Success is only signalled here; the handler works out the new state
							// by flipping the current flag.
							sendHandlerMessage(MSG_COLLECT_SUCCESS);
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
		}
	}

	/** 商品图片 */
	private class PhotoPagerAdapter extends PagerAdapter {
		private List<ImageView> list;

		public PhotoPagerAdapter(List<ImageView> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// The page count is fixed at construction; an empty list gives zero pages.
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the prebuilt view for this position and returns it as the page key, which
			// isViewFromObject compares by identity.
			container.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing only detaches the view. It stays in the list and is added again if its page
			// comes back.
			container.removeView((View) object);
		}
	}
}
