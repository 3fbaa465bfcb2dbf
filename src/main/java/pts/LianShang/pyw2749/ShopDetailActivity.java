/*
 * Shows one shop's header (logo, level badge and name) and switches among three tab fragments for
 * introduction, products and contact; it also lets the user add the shop to favourites or open the
 * cart. Each network request runs in ShopDetailTask on a new Timer thread, posts a form string
 * built once in initview, and stores the parsed bean in a shared field. The task reports back
 * through shopDetailHandler, which runs on the main thread and shows or hides progress and fills
 * the views. The detail request must succeed before the intro tab can be built or the favourite
 * button does anything, because both read shopDetailBean.
 */
package pts.LianShang.pyw2749;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcCollectBean;
import pts.LianShang.data.ShopDetailBean;
import pts.LianShang.fragment.ShopdetailContactFragment;
import pts.LianShang.fragment.ShopdetailIntroFragment;
import pts.LianShang.fragment.ShopdetailProductFragment;
import pts.LianShang.util.StringUtils;
import pts.LianShang.widget.PullToRefreshView;

public class ShopDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	private SaveInfoService saveInfoService;
	/**
	 * 当前是第几个button
	 */
	private int current = 0;

	/**
	 * 店铺详情
	 */
	private Button btn_intro, btn_product, btn_contact;
	private ImageView image_logo, image_level;
	private TextView tv_shopname;
	private Button btn_collect;
	private LinearLayout linear_btns;

	/**
	 * 商家简介
	 */
	private ShopdetailIntroFragment placeIntroFragment;

	/**
	 * 本店产品fragment
	 */
	private ShopdetailProductFragment productFragment;

	/**
	 * 联系本店fragment
	 */
	private ShopdetailContactFragment contactFragment;

	/**
	 * 网络 相关
	 */
	private MyHttp getDateFromHttp;
	private Timer timer;
	/**
	 * Form bodies built once in initview and reused by every later request; the favourite body
	 * also carries the login token read when the screen was created, plus fixed type=add and
	 * action=partner fields.
	 */
	private String postdata_shopdetail, postdata_collect;

	/**
	 * 图片加载
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options_logo;

	private FrameLayout frameLayout;
	private ImageView image_back, go_car;
	private PullToRefreshView refreshView;
	private RelativeLayout relative_title;
	private TextView tv_shop_detail_title;

	/**
	 * Written by ShopDetailTask on a timer thread and read on the main thread. It stays null until
	 * a detail response arrives, and each reload with a non-empty body replaces it, with null when
	 * parsing fails.
	 */
	public ShopDetailBean shopDetailBean;
	private PdcCollectBean shopCollectBean;

	/**
	 * Codes handled by shopDetailHandler: 1 shows progress, 2 hides it, 3 hides it and fills the
	 * header from shopDetailBean.
	 */
	private static final int MSG_ADDATA_SHOPDETAIL = 3;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_PROGRESS_SHOW = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		ActivityManager.getInstance().addActivity(this);
		initview();
	}

	@SuppressLint("NewApi")
	private void initview() {
		getDateFromHttp = new MyHttp(this);
		saveInfoService = new SaveInfoService(this);

		imageLoader = ImageLoader.getInstance();
		// The logo shows the default head picture while loading, for an empty URI and on failure.
		// It is cached in memory and on disc, and RGB_565 uses two bytes per pixel instead of
		// four.
		options_logo = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head_pic)
				.showImageForEmptyUri(R.drawable.default_head_pic)
				.showImageOnFail(R.drawable.default_head_pic).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		relative_title = (RelativeLayout) findViewById(R.id.relative_shop_detail_title);
		tv_shop_detail_title = (TextView) findViewById(R.id.tv_shop_detail_title);

		linear_btns = (LinearLayout) findViewById(R.id.linear_shopdetail_btns);
		btn_intro = (Button) findViewById(R.id.btn_shopdetail_1);
		btn_intro.setOnClickListener(this);
		btn_contact = (Button) findViewById(R.id.btn_shopdetail_3);
		btn_contact.setOnClickListener(this);
		btn_product = (Button) findViewById(R.id.btn_shopdetail_2);
		btn_product.setOnClickListener(this);

		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		go_car = (ImageView) findViewById(R.id.go_car);
		go_car.setOnClickListener(this);

		image_logo = (ImageView) findViewById(R.id.image_shopdetail_portrait);
		image_level = (ImageView) findViewById(R.id.image_shopdetail_level);
		tv_shopname = (TextView) findViewById(R.id.tv_shopdetail_id);

		btn_collect = (Button) findViewById(R.id.btn_shop_detail_collect);
		btn_collect.setOnClickListener(this);

		frameLayout = (FrameLayout) findViewById(R.id.framelayout_shop_detail);

		refreshView = (PullToRefreshView) findViewById(R.id.refreshview);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		// Must run after relative_title and linear_btns are looked up, since themeChange colours
		// both.
		themeChange();

		String title = getIntent().getStringExtra("title");
		if (!StringUtils.isEmpty(title)) {
			tv_shop_detail_title.setText(title);
		}
		String token = saveInfoService.getData("token");
		// A non-empty "NearMe" id takes priority over the intent's "id" extra and is cleared right
		// after use, so it drives only this one opening.
		String id = saveInfoService.getData("NearMe");
		if (!id.equals("")) {
			postdata_shopdetail = "appkey=" + Interfaces.appKey + "&id=" + id;
			postdata_collect = "appkey=" + Interfaces.appKey + "&id=" + id
					+ "&token=" + token + "&type=add&action=partner";
			saveInfoService.saveData("NearMe", "");
		} else {
			postdata_shopdetail = "appkey=" + Interfaces.appKey + "&id="
					+ getIntent().getStringExtra("id");
			postdata_collect = "appkey=" + Interfaces.appKey + "&id="
					+ getIntent().getStringExtra("id") + "&token=" + token
					+ "&type=add&action=partner";
		}

		timer = new Timer();
		// The first detail load starts 350 ms after setup; its result comes back through
		// shopDetailHandler.
		timer.schedule(new ShopDetailTask(1), 350);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.go_car:
			// Without a stored token, the login screen opens instead of the cart.
			String token = new SaveInfoService(this).getData("token");
			if (StringUtils.isEmpty(token)) {
				Intent intent = new Intent(this, ActivityLogin.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, MemberShoppingCartActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_shop_detail_collect:
			if (TextUtils.isEmpty(saveInfoService.getData("token"))) {
				ToastUtil.showToast("请用户先登录！", this);
			} else {
				// Favouriting needs a loaded detail whose returns flag is not "0"; before that, or
				// after a failed load, the tap is ignored without notice.
				if (shopDetailBean != null
						&& !shopDetailBean.getReturns().equals("0")) {
					// Each request gets a new Timer and so a new thread, which means
					// Looper.prepare in ShopDetailTask never runs on a thread that already has a
					// Looper.
					timer = new Timer();
					timer.schedule(new ShopDetailTask(2), 0);
				}
			}
			break;
		// Tab buttons map to indices: button 1 is intro (0), button 2 is products (1), button 3 is
		// contact (2).
		case R.id.btn_shopdetail_2:
			current = 1;
			changeBtnState(v);
			showFragmentById(current);
			break;
		case R.id.btn_shopdetail_1:
			current = 0;
			changeBtnState(v);
			showFragmentById(current);
			break;
		case R.id.btn_shopdetail_3:
			current = 2;
			changeBtnState(v);
			showFragmentById(current);
			break;

		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		timer = new Timer();
		timer.schedule(new ShopDetailTask(1), 0);
		// The header is reset at once rather than when the reload finishes, which shows its own
		// progress dialog. The product tab reloads its list only while it is visible.
		refreshView.onHeaderRefreshComplete();
		if (productFragment != null && productFragment.isVisible()) {
			productFragment.updataList();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Paging applies only to the visible product tab; on other tabs the pull simply completes.
		if (productFragment != null && productFragment.isVisible()) {
			productFragment.addMore();
		}
		refreshView.onFooterRefreshComplete();
	}

	/**
	 * 显示某个fragment
	 * 
	 * @param id
	 */
	public void showFragmentById(int id) {
		// Within one transaction, the requested fragment is shown and every other existing one is
		// hidden. Each fragment is created and added on its first request and afterwards only
		// shown or hidden.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		if (id == 0) {
			if (placeIntroFragment != null) {
				ft.show(placeIntroFragment);
			} else {
				// The intro can be built only once details exist; until then tab 0 adds nothing.
				// Once built, it keeps the banner and content it was created with.
				if (shopDetailBean != null) {
					placeIntroFragment = new ShopdetailIntroFragment();
					Bundle bundle = new Bundle();
					// The banner is the second image entry (index 1); a missing banner or content
					// is simply left out of the arguments.
					if (shopDetailBean.getImg() != null
							&& !StringUtils.isEmpty(shopDetailBean.getImg()[1])) {
						bundle.putString("banner", shopDetailBean.getImg()[1]);
					}
					if (!StringUtils.isEmpty(shopDetailBean.getConcent())) {
						bundle.putString("content", shopDetailBean.getConcent());
					}
					placeIntroFragment.setArguments(bundle);
					ft.add(R.id.framelayout_shop_detail, placeIntroFragment);
				}
			}
		} else {
			if (placeIntroFragment != null) {
				ft.hide(placeIntroFragment);
			}
		}
		if (id == 1) {
			if (productFragment != null) {
				ft.show(productFragment);
			} else {
				productFragment = new ShopdetailProductFragment();
				ft.add(R.id.framelayout_shop_detail, productFragment);
			}
		} else {
			if (productFragment != null) {
				ft.hide(productFragment);
			}
		}
		if (id == 2) {
			if (contactFragment != null) {
				ft.show(contactFragment);
			} else {
				contactFragment = new ShopdetailContactFragment();
				ft.add(R.id.framelayout_shop_detail, contactFragment);
			}
		} else {
			if (contactFragment != null) {
				ft.hide(contactFragment);
			}
		}
		ft.commit();
	}

	/**
	 * 改变店铺详情上方button的状态
	 * 
	 * @param v
	 */
	public void changeBtnState(View v) {
		// Every Button in the row is restyled: the tapped one gets white text on themeColor and
		// the rest get themeColor text on white, so only the tapped one looks selected.
		for (int i = 0; i < linear_btns.getChildCount(); i++) {
			View view = linear_btns.getChildAt(i);
			if (view instanceof Button) {
				if (view.equals(v)) {
					((Button) view).setTextColor(Color.WHITE);
					((Button) view).setBackgroundColor(Color
							.parseColor(themeColor));
				} else {
					((Button) view).setTextColor(Color.parseColor(themeColor));
					((Button) view).setBackgroundColor(Color.WHITE);
				}
			}
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		linear_btns.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * Called on the main thread through MSG_ADDATA_SHOPDETAIL after a successful detail parse.
	 */
	public void addDataShopdetail() {
		imageLoader.displayImage(shopDetailBean.getLogo(), image_logo,
				options_logo);
		if (!TextUtils.isEmpty(shopDetailBean.getLevel())) {
			// Level 20 maps to diamond, 21 to platinum, and 22 or any other number to gold; for
			// example "21" gives the platinum badge. An empty level leaves the badge as it was.
			switch (Integer.valueOf(shopDetailBean.getLevel())) {
			case 20:
				image_level.setImageDrawable(getResources().getDrawable(
						R.drawable.level_diamond));
				break;
			case 21:
				image_level.setImageDrawable(getResources().getDrawable(
						R.drawable.level_platinum));
				break;
			case 22:
				image_level.setImageDrawable(getResources().getDrawable(
						R.drawable.leve_gold));
				break;
			default:
				image_level.setImageDrawable(getResources().getDrawable(
						R.drawable.leve_gold));
				break;
			}
		}
		tv_shopname.setText(shopDetailBean.getName());

		// Every successful detail load, including pull-to-refresh reloads, selects the products
		// tab.
		current = 1;
		changeBtnState(btn_product);
		showFragmentById(current);
	}

	/**
	 * 通知Handler处理信息
	 * 
	 * @param msgCode
	 *            信息识别码
	 */
	private void sendHandlerMessage(int msgCode) {
		// Callable from any thread; the message is handled on the thread that created
		// shopDetailHandler.
		Message msg = shopDetailHandler.obtainMessage();
		msg.what = msgCode;
		shopDetailHandler.sendMessage(msg);
	}

	/**
	 * 店铺详情handler
	 */
	private Handler shopDetailHandler = new Handler() {

		// The handler is created with the activity on the main thread, so these cases can touch
		// views even though the messages come from timer threads.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDATA_SHOPDETAIL:
				dismissProgress();
				addDataShopdetail();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Type 1 loads details and type 2 adds the shop to favourites; for both types, every branch
	 * ends with a message that hides the progress shown at the start.
	 */
	private class ShopDetailTask extends TimerTask {
		private int type;

		public ShopDetailTask(int which) {
			this.type = which;
		}

		@Override
		public void run() {
			// Gives this fresh timer thread a Looper while the task runs.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1:// 获取商家详情
				String content = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_SHOPDETAIL, postdata_shopdetail);
				if (!TextUtils.isEmpty(content)) {
					shopDetailBean = ParseData.parseShopDetail(content);
					if (shopDetailBean != null) {
						// A returns value of "0" marks a server-side failure: the server message
						// is toasted and only the progress is hidden.
						if (shopDetailBean.getReturns().equals("0")) {
							ToastUtil.showToast(shopDetailBean.getMessage(),
									ShopDetailActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							sendHandlerMessage(MSG_ADDATA_SHOPDETAIL);
						}
					} else {
						// Parse failure and an empty response both just hide the progress, with no
						// message to the user.
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			case 2:// 收藏
				String content2 = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_PDCCOLLECT, postdata_collect);
				if (!TextUtils.isEmpty(content2)) {
					shopCollectBean = ParseData.parsePdcCollect(content2);
					if (shopCollectBean != null) {
						// The favourite result only produces a toast; no view or field other than
						// shopCollectBean changes.
						if (shopCollectBean.getReturns().equals("0")) {
							ToastUtil.showToast(shopCollectBean.getMessage(),
									ShopDetailActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							ToastUtil.showToast("收藏成功!", ShopDetailActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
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

}
