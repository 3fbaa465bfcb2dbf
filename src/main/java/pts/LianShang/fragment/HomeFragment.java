/*
 * Builds and fills the home screen fragment. It sizes its views from the screen width, then loads
 * one home payload, either over the network on a Timer thread when a connection is reported or
 * from a local database row. The background task parses the response into the shared homeBean
 * field and posts numbered messages to homeHandler. That handler fills the poster, news-button,
 * option, two-item, activity-pager and shop-pager sections in that order, then stores the raw text
 * for offline use. Pull-to-refresh repeats the same load path, clicks open other screens, and
 * position-indexed image listeners fill the small thumbnail buttons.
 */
package pts.LianShang.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.HomeActivityPageAdapter;
import pts.LianShang.adapter.HomePromotionPageAdapter;
import pts.LianShang.adapter.PosterAdapter;
import pts.LianShang.control.LoopPlaybackControl;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.PosterControl;
import pts.LianShang.control.PromotionPlayBackControl;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.data.HomeBean;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcTypeItemBean;
import pts.LianShang.database.DBAdapter;
import pts.LianShang.pyw2749.MainActivity;
import pts.LianShang.pyw2749.NewsTypeListFirActivity;
import pts.LianShang.pyw2749.NewsTypeListSecActivity;
import pts.LianShang.pyw2749.ProductDetailActivity;
import pts.LianShang.pyw2749.ProductListActivity;
import pts.LianShang.pyw2749.ProductTypeListAcitivty;
import pts.LianShang.pyw2749.R;
import pts.LianShang.pyw2749.SearchActivity;
import pts.LianShang.widget.ChildViewPager;
import pts.LianShang.widget.PullToRefreshView;

/**
 * Listens for its own clicks and for the pull-to-refresh header. All network work runs on Timer
 * threads, and every change to the UI is routed back through homeHandler.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Performs the blocking POST requests; in this class it is called only from Timer threads,
	 * never from the main thread.
	 */
	private MyHttp getDateFromHttp;
	private DisplayMetrics displayMetrics;
	/**
	 * Holds the screen width in pixels, not density-independent units; every height formula below
	 * derives from it.
	 */
	private int dpwidth;

	/**
	 * Message codes for homeHandler. The public codes MSG_LOOPPLAYBACK and MSG_PROMOTIONPLAYBACK
	 * have no case in homeHandler's switch, so the handler ignores them.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDATA = 3;
	private static final int MSG_SAVEDATA_NATIVE = 4;
	private static final int MSG_READDATA_NATIVE = 5;
	private static final int MSG_UPDATA = 6;
	private static final int MSG_ADDDATA_TYPELIST = 7;
	private static final int MSG_PRODUCT_LSIT = 8;
	public static final int MSG_LOOPPLAYBACK = 101;
	public static final int MSG_PROMOTIONPLAYBACK = 102;

	/**
	 * Request body for the home call, built once in onActivityCreated with time fixed at 0 and
	 * reused by every refresh.
	 */
	private String postdata;
	private LayoutInflater inflater;
	private SaveInfoService saveInfoService;
	/**
	 * Written by the option-click Timer thread before it posts MSG_ADDDATA_TYPELIST, and read by
	 * the handler when that message runs.
	 */
	private ArrayList<PdcTypeItemBean> list_pdcTypeItemBeans;
	/**
	 * The last parsed home payload, set by HomeTask on a Timer thread or by the
	 * MSG_READDATA_NATIVE case on the main thread; MSG_ADDATA reads whatever value is here when it
	 * runs.
	 */
	private HomeBean homeBean;
	private ImageLoader imageLoader;

	private DBAdapter dbAdapter;
	/**
	 * Fades an image in the first time its URI completes; this one instance is shared by every
	 * displayImage call that passes it.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * At most one PosterControl is referenced at a time; addPoster calls setThreadStop on the old
	 * one before creating its replacement.
	 */
	private PosterControl posterControl;

	private PullToRefreshView refreshView;
	/**
	 * Each home load assigns a new Timer here, replacing the reference to the previous one.
	 */
	private Timer timer;

	private FrameLayout frameLayout_title;
	private TextView tv_title;

	// 轮播图
	private ChildViewPager viewPager;
	private LinearLayout linear_pointers;

	// 选项标签
	private LinearLayout linear_type_btns;
	private Button btn_news_1, btn_news_2, btn_news_3, btn_news_4;
	private ImageView image_preview_1, image_preview_2, image_preview_3,
			image_preview_4;
	private TextView tv_preview_title_1, tv_preview_title_2,
			tv_preview_title_3, tv_preview_title_4;
	private TextView tv_preview_intro_1, tv_preview_intro_2,
			tv_preview_intro_3, tv_preview_intro_4;

	// 今日本地
	private ImageView image_activity_1, image_activity_2;
	private TextView tv_activity_title_1, tv_activity_title_2;
	private TextView tv_activity_info_1, tv_activity_info_2;

	// 今日活动
	private ViewPager viewPager_activity;
	private LoopPlaybackControl loopPlaybackControl;
	private LinearLayout linear_activity_btns;
	private ImageView img_activity_1, img_activity_2, img_activity_3;
	private Button btn_activity_11, btn_activity_21, btn_activity_31;

	// 商户展示
	private ViewPager viewPager_promotion;
	private PromotionPlayBackControl promotionPlayBackControl;
	private LinearLayout linear_merchants;
	private ImageView img_merchant_1, img_merchant_2, img_merchant_3,
			img_merchant_4;
	private Button btn_merchant_11, btn_merchant_21, btn_merchant_31,
			btn_merchant_41;

	// 搜索框扫描二维码
	private Button btn_search, btn_code;
	
	/**
	 * Set by NewsBtnImageLoadingListener; each field holds the icon last given to the matching
	 * news button.
	 */
	private Drawable drawable_news_1, drawable_news_2, drawable_news_3,
			drawable_news_4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout_* attributes are not resolved against
		// container.
		View view = inflater.inflate(R.layout.fragment_home, null);
		return view;
	}

	/**
	 * 初始化界面
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Metrics must be read before initview, which sizes views from dpwidth and scaledDensity.
		displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		dpwidth = displayMetrics.widthPixels;

		inflater = LayoutInflater.from(getActivity());
		getDateFromHttp = new MyHttp(getActivity());
		imageLoader = ImageLoader.getInstance();
		dbAdapter = new DBAdapter(getActivity());
		saveInfoService = new SaveInfoService(getActivity());

		postdata = "appkey=" + Interfaces.appKey + "&time=" + 0;

		// initview must run before themeChange, because themeChange colours frameLayout_title,
		// which initview looks up.
		initview(); // 初始化view和数据

		themeChange(); // 界面颜色主题改变

		// 数据加载
		ConnectivityManager connMgr = (ConnectivityManager) getActivity()
				.getSystemService(getActivity().CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// With a connection, the home request runs on a new Timer thread after 200 ms. Without
		// one, the cached copy is loaded at once through the handler on the main thread.
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			timer = new Timer();
			timer.schedule(new HomeTask(), 200);
		} else {
			// 从本地读取数据
			sendHandlerMessage(MSG_READDATA_NATIVE);
		}

	}

	/**
	 * 初始化界面view
	 */
	private void initview() {

		// Finds every view, wires clicks to onClick and sets sizes from dpwidth. It calls
		// getView(), so it can run only after onCreateView has returned the layout.
		tv_title = (TextView) getView().findViewById(R.id.home_title);

		if (!TextUtils.isEmpty(MainActivity.home_title)) {
			tv_title.setText(MainActivity.home_title);
		} else {
			tv_title.setText(getResources().getString(R.string.app_name));
		}

		frameLayout_title = (FrameLayout) getView().findViewById(
				R.id.framelayout_home_title);

		viewPager = (ChildViewPager) getView()
				.findViewById(R.id.viewpager_home);// 轮播
		linear_pointers = (LinearLayout) getView().findViewById(
				R.id.linearlayout_pointers);

		linear_type_btns = (LinearLayout) getView().findViewById(
				R.id.linearlayout_1);

		btn_news_1 = (Button) getView().findViewById(R.id.home_btn_1);
		btn_news_2 = (Button) getView().findViewById(R.id.home_btn_2);
		btn_news_3 = (Button) getView().findViewById(R.id.home_btn_3);
		btn_news_4 = (Button) getView().findViewById(R.id.home_btn_4);

		btn_news_1.setOnClickListener(this);
		btn_news_2.setOnClickListener(this);
		btn_news_3.setOnClickListener(this);
		btn_news_4.setOnClickListener(this);

		image_preview_1 = (ImageView) getView().findViewById(
				R.id.image_preview_1);
		image_preview_2 = (ImageView) getView().findViewById(
				R.id.image_preview_2);
		image_preview_3 = (ImageView) getView().findViewById(
				R.id.image_preview_3);
		image_preview_4 = (ImageView) getView().findViewById(
				R.id.image_preview_4);

		image_preview_1.setOnClickListener(this);
		image_preview_2.setOnClickListener(this);
		image_preview_3.setOnClickListener(this);
		image_preview_4.setOnClickListener(this);

		// Each of the four preview images takes half the width left after 21 scaled-density units
		// of spacing, at a 300:180 aspect. Example: 720 px at scaledDensity 2 gives (720 - 42) / 2
		// = 339 px wide, and 339 * 180 / 300 = 203.4, cast to 203 px high.
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) image_preview_1
				.getLayoutParams();
		layoutParams1.width = (int) ((dpwidth - 7 * 3 * displayMetrics.scaledDensity) / 2f);
		layoutParams1.height = (int) ((dpwidth - 7 * 3 * displayMetrics.scaledDensity) / 2f
				* 180f / 300f);

		image_preview_1.setLayoutParams(layoutParams1);

		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) image_preview_2
				.getLayoutParams();
		layoutParams2.width = (int) ((dpwidth - 7 * 3 * displayMetrics.scaledDensity) / 2f);
		layoutParams2.height = (int) ((dpwidth - 7 * 3 * displayMetrics.scaledDensity) / 2f
				* 180f / 300f);

		image_preview_2.setLayoutParams(layoutParams2);

		RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) image_preview_3
				.getLayoutParams();
		layoutParams3.width = (int) ((dpwidth - 7 * 3 * displayMetrics.scaledDensity) / 2f);
		layoutParams3.height = (int) ((dpwidth - 7 * 3 * displayMetrics.scaledDensity) / 2f
				* 180f / 300f);

		image_preview_3.setLayoutParams(layoutParams3);

		RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) image_preview_4
				.getLayoutParams();
		layoutParams4.width = (int) ((dpwidth - 7 * 3 * displayMetrics.scaledDensity) / 2f);
		layoutParams4.height = (int) ((dpwidth - 7 * 3 * displayMetrics.scaledDensity) / 2f
				* 180f / 300f);

		image_preview_4.setLayoutParams(layoutParams4);

		tv_preview_title_1 = (TextView) getView().findViewById(
				R.id.tv_preview_title_1);
		tv_preview_title_2 = (TextView) getView().findViewById(
				R.id.tv_preview_title_2);
		tv_preview_title_3 = (TextView) getView().findViewById(
				R.id.tv_preview_title_3);
		tv_preview_title_4 = (TextView) getView().findViewById(
				R.id.tv_preview_title_4);

		tv_preview_intro_1 = (TextView) getView().findViewById(
				R.id.tv_preview_intro_1);
		tv_preview_intro_2 = (TextView) getView().findViewById(
				R.id.tv_preview_intro_2);
		tv_preview_intro_3 = (TextView) getView().findViewById(
				R.id.tv_preview_intro_3);
		tv_preview_intro_4 = (TextView) getView().findViewById(
				R.id.tv_preview_intro_4);

		image_activity_1 = (ImageView) getView().findViewById(
				R.id.image_activity_1);
		image_activity_2 = (ImageView) getView().findViewById(
				R.id.image_activity_2);
		tv_activity_info_1 = (TextView) getView().findViewById(
				R.id.tv_home_activity_1);
		tv_activity_info_2 = (TextView) getView().findViewById(
				R.id.tv_home_activity_2);
		tv_activity_title_1 = (TextView) getView().findViewById(
				R.id.tv_home_activity_title_1);
		tv_activity_title_2 = (TextView) getView().findViewById(
				R.id.tv_home_activity_title_2);
		viewPager_activity = (ViewPager) getView().findViewById(
				R.id.viewpager_home_activity);
		// Integer arithmetic keeps a 602:245 aspect on the width less 20 px; at 720 px this is 700
		// * 245 / 602 = 284 px. addActivityShow reuses the same formula for the pager and its
		// pages.
		RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) image_activity_1
				.getLayoutParams();
		layoutParams5.height = (dpwidth - 20) * 245 / 602;
		image_activity_1.setLayoutParams(layoutParams5);
		RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams) image_activity_2
				.getLayoutParams();
		layoutParams6.height = (dpwidth - 20) * 245 / 602;
		image_activity_2.setLayoutParams(layoutParams6);

		image_activity_1.setOnClickListener(this);
		image_activity_2.setOnClickListener(this);

		// 替换ViewPager的Scroller以固定翻页时长
		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Interpolator sInterpolator = new AccelerateDecelerateInterpolator();

			FixedScroller scroller = new FixedScroller(
					viewPager_activity.getContext(), sInterpolator);
			mScroller.set(viewPager_activity, scroller);
		} catch (NoSuchFieldException e) {

		} catch (IllegalArgumentException e) {

		} catch (IllegalAccessException e) {

		}

		linear_activity_btns = (LinearLayout) getView().findViewById(
				R.id.linearlayout_activity_btns);
		img_activity_1 = (ImageView) getView().findViewById(
				R.id.image_home_activity_btn_1);
		img_activity_2 = (ImageView) getView().findViewById(
				R.id.image_home_activity_btn_2);
		img_activity_3 = (ImageView) getView().findViewById(
				R.id.image_home_activity_btn_3);
		btn_activity_11 = (Button) getView().findViewById(
				R.id.btn_home_activity_btn_11);
		btn_activity_21 = (Button) getView().findViewById(
				R.id.btn_home_activity_btn_21);
		btn_activity_31 = (Button) getView().findViewById(
				R.id.btn_home_activity_btn_31);
		btn_activity_11.setOnClickListener(this);
		btn_activity_21.setOnClickListener(this);
		btn_activity_31.setOnClickListener(this);

		// Three thumbnail buttons share the width less 22 px at a 199:100 aspect. At 720 px, 698 /
		// 3 = 232 by integer division first, then 232 * 100 / 199 = 116 px.
		RelativeLayout.LayoutParams layoutParams7 = (RelativeLayout.LayoutParams) linear_activity_btns
				.getLayoutParams();
		layoutParams7.height = (dpwidth - 22) / 3 * 100 / 199;
		linear_activity_btns.setLayoutParams(layoutParams7);

		viewPager_promotion = (ViewPager) getView().findViewById(
				R.id.viewpager_home_promotion);

		// The same scroller swap is applied to the shop pager; the poster pager, viewPager, keeps
		// its default scroller.
		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Interpolator sInterpolator = new AccelerateDecelerateInterpolator();

			FixedScroller scroller = new FixedScroller(
					viewPager_promotion.getContext(), sInterpolator);
			mScroller.set(viewPager_promotion, scroller);
		} catch (NoSuchFieldException e) {

		} catch (IllegalArgumentException e) {

		} catch (IllegalAccessException e) {

		}

		// At 720 px this gives 700 * 240 / 602 = 279 px; addPromotion builds each page at the same
		// height.
		RelativeLayout.LayoutParams layoutParams9 = (RelativeLayout.LayoutParams) viewPager_promotion
				.getLayoutParams();
		layoutParams9.height = (dpwidth - 20) * 240 / 602;
		viewPager_promotion.setLayoutParams(layoutParams9);

		linear_merchants = (LinearLayout) getView().findViewById(
				R.id.linearlayout_merchants);
		img_merchant_1 = (ImageView) getView().findViewById(
				R.id.image_home_merchant_1);
		img_merchant_2 = (ImageView) getView().findViewById(
				R.id.image_home_merchant_2);
		img_merchant_3 = (ImageView) getView().findViewById(
				R.id.image_home_merchant_3);
		img_merchant_4 = (ImageView) getView().findViewById(
				R.id.image_home_merchant_4);
		btn_merchant_11 = (Button) getView().findViewById(
				R.id.btn_home_merchant_11);
		btn_merchant_21 = (Button) getView().findViewById(
				R.id.btn_home_merchant_21);
		btn_merchant_31 = (Button) getView().findViewById(
				R.id.btn_home_merchant_31);
		btn_merchant_41 = (Button) getView().findViewById(
				R.id.btn_home_merchant_41);
		btn_merchant_11.setOnClickListener(this);
		btn_merchant_21.setOnClickListener(this);
		btn_merchant_31.setOnClickListener(this);
		btn_merchant_41.setOnClickListener(this);
		// Four merchant buttons share the width less 23 px at a 149:100 aspect. At 720 px, 697 / 4
		// = 174, then 174 * 100 / 149 = 116 px.
		RelativeLayout.LayoutParams layoutParams8 = (RelativeLayout.LayoutParams) linear_merchants
				.getLayoutParams();
		layoutParams8.height = (dpwidth - 23) / 4 * 100 / 149;
		linear_merchants.setLayoutParams(layoutParams8);

		// 搜索框扫描二维码
		btn_search = (Button) getView().findViewById(R.id.btn_home_search);
		btn_search.setOnClickListener(this);
		btn_code = (Button) getView().findViewById(R.id.btn_home_code);
		btn_code.setOnClickListener(this);

		// A pull-down calls onHeaderRefresh. While the fragment is attached, each home-load
		// outcome reaches a handler case that calls onHeaderRefreshComplete.
		refreshView = (PullToRefreshView) getView().findViewById(
				R.id.refreshview);
		refreshView.setOnHeaderRefreshListener(this);
	}

	@Override
	public void onResume() {

		// Recomputed on every resume: four option cells at a 149:110 aspect from the width less 23
		// px. Example: 720 px gives 697 / 4 = 174, then 174 * 110 / 149 = 128 px.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linear_type_btns
				.getLayoutParams();
		layoutParams.height = (dpwidth - 23) / 4 * 110 / 149;
		linear_type_btns.setLayoutParams(layoutParams);

		linear_type_btns.postInvalidate();
		super.onResume();
	}

	/**
	 * 添加轮播图
	 * 
	 * @param list
	 */
	private void addPoster(List<HomeBean.PosterItemBean> list) {

		// The dots are cleared even for an empty or null list, while in that case the pager keeps
		// its previous adapter.
		linear_pointers.removeAllViews();

		if (list != null && list.size() > 0) {

			ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
			// Poster height keeps a 640:230 aspect; at 720 px, 720 * 230 / 640 = 258 px after
			// integer division.
			lp.height = dpwidth * 230 / 640;
			viewPager.setLayoutParams(lp);

			List<ImageView> list_poster = new ArrayList<ImageView>();

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, dpwidth * 230 / 640);
			for (int i = 0; i < list.size(); i++) {
				HomeBean.PosterItemBean itemBean = list.get(i);

				ImageView imageView = new ImageView(getActivity());
				imageView.setLayoutParams(layoutParams);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				imageLoader.displayImage(itemBean.getImg(), imageView,
						animateFirstListener);
				// The tag_title slot here holds the item's type, not its title.
				imageView.setTag(R.string.tag_id, itemBean.getId());
				imageView.setTag(R.string.tag_title, itemBean.getType());

				list_poster.add(imageView);
			}

			// Dots are 8 by 8 px with a 4 px left margin and are not scaled by density. The first
			// dot starts selected to match setCurrentItem(0).
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
					8, 8);
			layoutParams1.leftMargin = 4;

			// Holds one dot per poster in the same order, so pager page i pairs with dot i.
			ImageView[] pointers = new ImageView[list_poster.size()];
			for (int i = 0; i < list_poster.size(); i++) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setLayoutParams(layoutParams1);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				if (i == 0) {
					imageView
							.setBackgroundResource(R.drawable.shape_poster_pointer_selected);
				} else {
					imageView
							.setBackgroundResource(R.drawable.shape_poster_pointer_unselect);
				}
				pointers[i] = imageView;
				linear_pointers.addView(imageView);
			}

			PosterAdapter posterAdapter = new PosterAdapter(getActivity(),
					list_poster);
			viewPager.setAdapter(posterAdapter);
			viewPager.setCurrentItem(0);

			// The old controller gets setThreadStop before being dropped, so only the newest
			// controller, bound to the fresh adapter and dots, stays referenced.
			if (posterControl != null) {
				posterControl.setThreadStop();
				posterControl = null;
			}
			posterControl = new PosterControl(getActivity(), viewPager, pointers);
		}
	}

	/**
	 * 添加今日活动
	 * 
	 * @param list
	 */
	private void addActivityShow(List<HomeBean.PdcItemBean> list) {

		if (list != null && list.size() > 0) {

			// The pager and each page image get the same 602:245 height as image_activity_1.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager_activity
					.getLayoutParams();
			layoutParams.height = (dpwidth - 20) * 245 / 602;

			viewPager_activity.setLayoutParams(layoutParams);

			List<View> list_activity = new ArrayList<View>();
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, (dpwidth - 20) * 245 / 602);

			for (int i = 0; i < list.size(); i++) {
				HomeBean.PdcItemBean itemBean = list.get(i);

				View view = inflater.inflate(
						R.layout.item_viewpager_home_activity, null);

				ImageView imageView = (ImageView) view
						.findViewById(R.id.image_item_viewpager_activity);
				imageView.setLayoutParams(layoutParams2);

				TextView tv_title = (TextView) view
						.findViewById(R.id.tv_item_home_activity_title);
				TextView tv_info = (TextView) view
						.findViewById(R.id.tv_item_home_activity_info);

				// Each item loads two images. getImg_bit fills the page, while getImg goes to
				// ActivityBtnImageLoadingListener for the thumbnail at the same index; only
				// indices 0 to 2 have a thumbnail.
				imageLoader.displayImage(itemBean.getImg_bit(), imageView);
				tv_title.setText(itemBean.getTitle());
				tv_info.setText(itemBean.getName());

				imageLoader.loadImage(itemBean.getImg(),
						new ActivityBtnImageLoadingListener(i));

				view.setTag(R.string.tag_id, itemBean.getId());

				list_activity.add(view);
			}

			// The array length follows the layout's child count, but slots 0 to 2 are always
			// written, so linear_activity_btns must hold at least three children. The first button
			// is made clear and the others get a translucent black overlay, marking page 0 as
			// current.
			Button[] activity_btns = new Button[linear_activity_btns
					.getChildCount()];
			btn_activity_11.setBackgroundColor(Color.parseColor("#00000000"));
			activity_btns[0] = btn_activity_11;
			btn_activity_21.setBackgroundColor(Color.parseColor("#a0000000"));
			activity_btns[1] = btn_activity_21;
			btn_activity_31.setBackgroundColor(Color.parseColor("#a0000000"));
			activity_btns[2] = btn_activity_31;

			HomeActivityPageAdapter homeActivityPageAdapter = new HomeActivityPageAdapter(
					getActivity(), list_activity);
			viewPager_activity.setAdapter(homeActivityPageAdapter);
			viewPager_activity.setCurrentItem(0);

			// Same replacement rule as posterControl: stop the old controller, then bind a new one
			// to the new adapter and button array.
			if (loopPlaybackControl != null) {
				loopPlaybackControl.setThreadStop();
				loopPlaybackControl = null;
			}
			loopPlaybackControl = new LoopPlaybackControl(getActivity(),
					viewPager_activity, activity_btns);
		}
	}

	/**
	 * 添加商户展示
	 * 
	 * @param list
	 */
	private void addPromotion(List<HomeBean.ShopItemBean> list) {

		if (list != null && list.size() > 0) {
			List<ImageView> list_promotion = new ArrayList<ImageView>();

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, (dpwidth - 20) * 240 / 602);
			for (int i = 0; i < list.size(); i++) {
				HomeBean.ShopItemBean itemBean = list.get(i);

				ImageView imageView = new ImageView(getActivity());
				imageView.setLayoutParams(layoutParams);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				imageLoader.displayImage(itemBean.getImg_bit(), imageView,
						animateFirstListener);

				// getImg feeds the merchant thumbnail at the same index through
				// ShopBtnImageLoadingListener; for items past index 3 the listener has no case and
				// does nothing.
				imageLoader.loadImage(itemBean.getImg(),
						new ShopBtnImageLoadingListener(i));
				imageView.setTag(R.string.tag_id, itemBean.getId());
				list_promotion.add(imageView);
			}

			// Slots 0 to 3 are always written, so linear_merchants must hold at least four
			// children. Button 0 starts clear to match page 0.
			Button[] merchant_btns = new Button[linear_merchants
					.getChildCount()];
			btn_merchant_11.setBackgroundColor(Color.parseColor("#00000000"));
			merchant_btns[0] = btn_merchant_11;
			btn_merchant_21.setBackgroundColor(Color.parseColor("#a0000000"));
			merchant_btns[1] = btn_merchant_21;
			btn_merchant_31.setBackgroundColor(Color.parseColor("#a0000000"));
			merchant_btns[2] = btn_merchant_31;
			btn_merchant_41.setBackgroundColor(Color.parseColor("#a0000000"));
			merchant_btns[3] = btn_merchant_41;

			HomePromotionPageAdapter promotionPageAdapter = new HomePromotionPageAdapter(
					getActivity(), list_promotion);
			viewPager_promotion.setAdapter(promotionPageAdapter);
			viewPager_promotion.setCurrentItem(0);

			if (promotionPlayBackControl != null) {
				promotionPlayBackControl.setThreadStop();
				promotionPlayBackControl = null;
			}
			promotionPlayBackControl = new PromotionPlayBackControl(
					getActivity(), viewPager_promotion, merchant_btns);
		}
	}

	/**
	 * 添加今日本地
	 * 
	 * @param list
	 */
	private void addDataActivityImage(List<HomeBean.PdcItemBean> list) {

		// Only the first two items fill the two fixed slots and any further items are ignored.
		// With a single item, the second slot keeps whatever it showed before.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				HomeBean.PdcItemBean itemBean = list.get(i);
				if (i == 0) {
					imageLoader.displayImage(itemBean.getImg_bit(),
							image_activity_1, animateFirstListener);
					tv_activity_title_1.setText(itemBean.getTitle());
					tv_activity_info_1.setText(itemBean.getName());
					image_activity_1.setTag(R.string.tag_id, itemBean.getId());
				} else if (i == 1) {
					imageLoader.displayImage(itemBean.getImg_bit(),
							image_activity_2, animateFirstListener);
					tv_activity_title_2.setText(itemBean.getTitle());
					tv_activity_info_2.setText(itemBean.getName());
					image_activity_2.setTag(R.string.tag_id, itemBean.getId());
				}
			}
		}
	}

	/**
	 * 添加新闻动态按钮
	 * 
	 * @param list
	 */
	private void initNewsBtnDrawable(List<HomeBean.NewsItemBean> list) {

		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				HomeBean.NewsItemBean itemBean = list.get(i);

				// An icon load starts for every item, but the listener handles only positions 0 to
				// 3.
				imageLoader.loadImage(itemBean.getIcon(),
						new NewsBtnImageLoadingListener(i));

				if (i == 0) {
					// Colours may arrive with or without a leading '#': 'ff6600' becomes '#ff6600'
					// and '#ff6600' is used as is. getColoe must not return null, and
					// Color.parseColor throws IllegalArgumentException on any other malformed
					// value.
					if (!itemBean.getColoe().contains("#")) {
						btn_news_1.setBackgroundColor(Color.parseColor("#"
								+ itemBean.getColoe()));
					} else {
						btn_news_1.setBackgroundColor(Color.parseColor(itemBean
								.getColoe()));
					}
					btn_news_1.setText(itemBean.getTitle());
					btn_news_1.setTag(R.string.tag_id, itemBean.getId());
				} else if (i == 1) {
					if (!itemBean.getColoe().contains("#")) {
						btn_news_2.setBackgroundColor(Color.parseColor("#"
								+ itemBean.getColoe()));
					} else {
						btn_news_2.setBackgroundColor(Color.parseColor(itemBean
								.getColoe()));
					}
					btn_news_2.setText(itemBean.getTitle());
					btn_news_2.setTag(R.string.tag_id, itemBean.getId());
				} else if (i == 2) {
					if (!itemBean.getColoe().contains("#")) {
						btn_news_3.setBackgroundColor(Color.parseColor("#"
								+ itemBean.getColoe()));
					} else {
						btn_news_3.setBackgroundColor(Color.parseColor(itemBean
								.getColoe()));
					}
					btn_news_3.setText(itemBean.getTitle());
					btn_news_3.setTag(R.string.tag_id, itemBean.getId());
				} else if (i == 3) {
					if (!itemBean.getColoe().contains("#")) {
						btn_news_4.setBackgroundColor(Color.parseColor("#"
								+ itemBean.getColoe()));
					} else {
						btn_news_4.setBackgroundColor(Color.parseColor(itemBean
								.getColoe()));
					}
					btn_news_4.setText(itemBean.getTitle());
					btn_news_4.setTag(R.string.tag_id, itemBean.getId());
				}
			}
		}
	}

	/**
	 * 添加选项标签
	 * 
	 * @param list
	 */
	private void addDataOptions(List<HomeBean.OptionItemBean> list) {

		// Fills at most four preview slots. The MSG_PRODUCT_LSIT case reads the id and title tags
		// set here when a category has no subtypes.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				HomeBean.OptionItemBean itemBean = list.get(i);

				if (i == 0) {
					imageLoader.displayImage(itemBean.getImg(), image_preview_1,
							animateFirstListener);
					image_preview_1.setTag(R.string.tag_id, itemBean.getId());
					image_preview_1.setTag(R.string.tag_title,
							itemBean.getTitle());
				} else if (i == 1) {
					imageLoader.displayImage(itemBean.getImg(), image_preview_2,
							animateFirstListener);
					image_preview_2.setTag(R.string.tag_id, itemBean.getId());
					image_preview_2.setTag(R.string.tag_title,
							itemBean.getTitle());
				} else if (i == 2) {
					imageLoader.displayImage(itemBean.getImg(), image_preview_3,
							animateFirstListener);
					image_preview_3.setTag(R.string.tag_id, itemBean.getId());
					image_preview_3.setTag(R.string.tag_title,
							itemBean.getTitle());
				} else if (i == 3) {
					imageLoader.displayImage(itemBean.getImg(), image_preview_4,
							animateFirstListener);
					image_preview_4.setTag(R.string.tag_id, itemBean.getId());
					image_preview_4.setTag(R.string.tag_title,
							itemBean.getTitle());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home_search: // 搜索
			Intent intent1 = new Intent(getActivity(), SearchActivity.class);
			intent1.putExtra("type", SearchActivity.TYPE_SEARCH_ALL);
			startActivity(intent1);
			break;
		case R.id.btn_home_code: // 扫描二维码
			Intent i=new Intent(getActivity(),CaptureActivity.class);
			startActivity(i);
			break;
		case R.id.home_btn_1:
		case R.id.home_btn_2:
		case R.id.home_btn_3: // 新闻分类列表
			Intent intent2 = new Intent(getActivity(),
					NewsTypeListSecActivity.class);
			// tag_id comes from initNewsBtnDrawable. Before any data has arrived the tag is null,
			// and String.valueOf then yields the text "null".
			intent2.putExtra("id", String.valueOf(v.getTag(R.string.tag_id)));
			intent2.putExtra("title", ((Button) v).getText().toString());
			startActivity(intent2);
			break;
		// The fourth news button opens the first-level list with no id or title extras, unlike
		// buttons 1 to 3.
		case R.id.home_btn_4:
			Intent intent3 = new Intent(getActivity(),
					NewsTypeListFirActivity.class);
			startActivity(intent3);
			break;

		case R.id.image_preview_1:
		case R.id.image_preview_2:
		case R.id.image_preview_3:
		case R.id.image_preview_4: // 获取分类下商品列表数据
			// The option's tag_id becomes the tid parameter. The lookup runs on a fresh Timer
			// thread so the blocking request stays off the main thread.
			final String postdata_typelist = "appkey=" + Interfaces.appKey
					+ "&tid=" + v.getTag(R.string.tag_id);

			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					Looper.prepare();
					sendHandlerMessage(MSG_PROGRESS_SHOW);

					String content = getDateFromHttp.obtainDataForPost(
							Interfaces.homeType, postdata_typelist);

					// If subtypes are present, the category list opens. An empty response, a null
					// parse or an empty list all fall back to the product list for the tapped
					// view, which travels as msg.obj.
					if (!TextUtils.isEmpty(content)) {
						list_pdcTypeItemBeans = ParseData.parsePdcType(content);

						if (list_pdcTypeItemBeans != null
								&& list_pdcTypeItemBeans.size() > 0) {
							sendHandlerMessage(MSG_ADDDATA_TYPELIST); // 分类
						} else {
							sendHandlerMessage(MSG_PROGRESS_DISMISS);

							sendHandlerMessage(MSG_PRODUCT_LSIT, v); // 商品列表
						}

					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);

						sendHandlerMessage(MSG_PRODUCT_LSIT, v); // 商品列表
					}

					Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
					Looper.loop();
				}
			}, 0);

			break;

		case R.id.image_activity_1:
		case R.id.image_activity_2: // 跳转到商品详情
			Intent intent5 = new Intent(getActivity(),
					ProductDetailActivity.class);
			// Ids come from addDataActivityImage; before data arrives the extra is the text
			// "null".
			intent5.putExtra("id", String.valueOf(v.getTag(R.string.tag_id)));
			startActivity(intent5);
			break;

		// Page indices are fixed: buttons 11, 21 and 31 map to pages 0, 1 and 2 whatever the
		// adapter holds.
		case R.id.btn_home_activity_btn_11: // 今日活动轮播数字选择
			viewPager_activity.setCurrentItem(0);
			break;
		case R.id.btn_home_activity_btn_21:
			viewPager_activity.setCurrentItem(1);
			break;
		case R.id.btn_home_activity_btn_31:
			viewPager_activity.setCurrentItem(2);
			break;

		case R.id.btn_home_merchant_11: // 商户展示轮播数字选择
			viewPager_promotion.setCurrentItem(0);
			break;
		case R.id.btn_home_merchant_21:
			viewPager_promotion.setCurrentItem(1);
			break;
		case R.id.btn_home_merchant_31:
			viewPager_promotion.setCurrentItem(2);
			break;
		case R.id.btn_home_merchant_41:
			viewPager_promotion.setCurrentItem(3);
			break;
		default:
			break;
		}
	}

	@Override
	public void themeChange() {
		// frameLayout_title must already be set by initview; themeColor is an inherited field read
		// after the superclass call.
		super.themeChange();
		frameLayout_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * Both helpers take a pooled Message from homeHandler, so messages are handled in send order
	 * on the thread homeHandler is bound to.
	 */
	private void sendHandlerMessage(int what) {
		Message message = homeHandler.obtainMessage();
		message.what = what;
		homeHandler.sendMessage(message);
	}

	private void sendHandlerMessage(int what, Object object) {
		Message message = homeHandler.obtainMessage();
		message.what = what;
		message.obj = object;
		homeHandler.sendMessage(message);
	}

	/**
	 * Created in a field initializer, so it binds to the Looper of the thread that constructs the
	 * fragment. Every UI change in this class goes through it.
	 */
	private Handler homeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (getActivity() == null && msg.what != MSG_SAVEDATA_NATIVE) { // 已离开界面（Fragment 已脱离 Activity）：取到的数据只存到本地
				return;
			}

			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;

			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				// Also closes the pull-to-refresh header, so failure paths end the refresh just as
				// the success path does.
				refreshView.onHeaderRefreshComplete();
				break;

			case MSG_ADDATA: // 添加数据
				dismissProgress();

				MainActivity activity = (MainActivity) getActivity();
				// Stores the partner list in a static MainActivity field, which makes it visible
				// beyond this fragment.
				MainActivity.list_option_partner = homeBean
						.getList_option_partner();

				refreshView.onHeaderRefreshComplete();

				// A stored hometime means an earlier load succeeded, so the image disk cache is
				// cleared before the new time is saved. On the first successful load nothing is
				// cleared; on every later success it is cleared, whether or not the time changed.
				if (!TextUtils.isEmpty(saveInfoService.getData("hometime"))) {
					imageLoader.clearDiscCache();
				}

				saveInfoService.saveData("hometime", homeBean.getTime());

				// Sections fill top to bottom from the same homeBean; the MSG_READDATA_NATIVE case
				// repeats this sequence.
				addPoster(homeBean.getList_poster()); // 海报轮播 优惠活动
				initNewsBtnDrawable(homeBean.getList_news()); // 新闻按钮
				addDataOptions(homeBean.getList_option()); // 选项标签
				addDataActivityImage(homeBean.getList_pdc1()); // 今日本地
				addActivityShow(homeBean.getList_pdc2()); // 今日活动
				addPromotion(homeBean.getList_shop()); // 商户展示
				break;

			case MSG_SAVEDATA_NATIVE: // 本地存储
				// Row 1 is the only cache slot: an existing row is updated with the raw response
				// text, otherwise one is inserted. This case runs even after detach, so a late
				// response still refreshes the cache.
				dbAdapter.open();
				Cursor cursor_update = dbAdapter.select(1L);
				if (cursor_update != null) {
					if (cursor_update.moveToFirst()) {
						dbAdapter.update(String.valueOf(msg.obj), 1L);
					} else {
						dbAdapter.insert(String.valueOf(msg.obj));
					}
					cursor_update.close();
					dbAdapter.close();
				}
				break;

			case MSG_READDATA_NATIVE: // 本地获取数据
				refreshView.onHeaderRefreshComplete();

				dbAdapter.open();
				// Parses the cached raw text with the same ParseData.parseHome as the network
				// path. An empty table or a null parse leaves the current views untouched.
				Cursor cursor_news = dbAdapter.select(1L);
				if (cursor_news != null) {
					if (cursor_news.moveToFirst()) {
						Log.e("homefragment", "---MSG_READDATA_NATIVE----");
						String content = cursor_news.getString(cursor_news
								.getColumnIndex("content"));
						homeBean = ParseData.parseHome(content);

						if (homeBean != null) {
							addPoster(homeBean.getList_poster()); // 海报轮播
							initNewsBtnDrawable(homeBean.getList_news()); // 新闻按钮
							addDataOptions(homeBean.getList_option()); // 选项标签
							addDataActivityImage(homeBean.getList_pdc1()); // 今日本地
							addActivityShow(homeBean.getList_pdc2()); // 今日活动
							addPromotion(homeBean.getList_shop()); // 商户展示
						}
					}
					cursor_news.close();
					dbAdapter.close();
				}
				break;

			case MSG_ADDDATA_TYPELIST: // 选项标签按钮跳转分类

				dismissProgress();
				// list_pdcTypeItemBeans was assigned on the Timer thread before this message was
				// posted, and it is passed as a parcelable list under a fixed title.
				final Intent intent4 = new Intent(getActivity(),
						ProductTypeListAcitivty.class);
				intent4.putParcelableArrayListExtra("subtypelist",
						list_pdcTypeItemBeans);
				intent4.putExtra("title", "分类");
				startActivity(intent4);

				break;

			case MSG_PRODUCT_LSIT: // 选项标签跳转产品列表
				dismissProgress();
				// msg.obj is the tapped preview image; its tag_id and tag_title were set by
				// addDataOptions.
				final Intent intent = new Intent(getActivity(),
						ProductListActivity.class);
				intent.putExtra("id",
						String.valueOf(((View) msg.obj).getTag(R.string.tag_id)));
				intent.putExtra("title",
						String.valueOf(((View) msg.obj)
								.getTag(R.string.tag_title)));
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Runs on the Timer's own thread, shows progress and posts the home request. If the payload
	 * parses and its returns value is "1", it posts MSG_ADDATA and then MSG_SAVEDATA_NATIVE, which
	 * the handler takes in that order. An empty response, a null parse or any other returns value
	 * makes it show the cached copy instead.
	 */
	private class HomeTask extends TimerTask {
		@Override
		public void run() {
			// HomeTask is always scheduled on a newly created Timer, and so on a new thread.
			// Looper.prepare, which throws on a thread that already has a Looper, therefore runs
			// once per thread.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);

			String content = getDateFromHttp.obtainDataForPost(
					Interfaces.URL_HOME, postdata);

			if (!TextUtils.isEmpty(content)) {
				homeBean = ParseData.parseHome(content);

				if (homeBean != null) {
					// homeBean was already assigned above, so even a rejected payload replaces the
					// previous field value. getReturns must not return null here.
					if (homeBean.getReturns().equals("1")) {
						sendHandlerMessage(MSG_ADDATA);
						sendHandlerMessage(MSG_SAVEDATA_NATIVE, content);
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
						sendHandlerMessage(MSG_READDATA_NATIVE);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					sendHandlerMessage(MSG_READDATA_NATIVE);
				}
			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
				sendHandlerMessage(MSG_READDATA_NATIVE);
			}

			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// displayedImages is static, so clearing it lets a later instance fade its images in
		// again.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	/**
	 * 今日活动
	 *
	 */
	class ActivityBtnImageLoadingListener implements ImageLoadingListener {

		/**
		 * Index of the item whose load created this listener; it selects which of the three
		 * thumbnail images gets the bitmap.
		 */
		int pos = 0;

		ActivityBtnImageLoadingListener(int position) {
			pos = position;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			switch (pos) {
			case 0:
				// A null bitmap hides the thumbnail. A failed load goes to onLoadingFailed
				// instead, which does nothing, so the old image stays.
				if (loadedImage != null) {
					Drawable drawable = new BitmapDrawable(getResources(),
							loadedImage);
					if (drawable != null) {

						img_activity_1.setImageDrawable(drawable);

					}
				} else {
					img_activity_1.setVisibility(View.GONE);
				}
				break;

			case 1:
				if (loadedImage != null) {
					Drawable drawable = new BitmapDrawable(getResources(),
							loadedImage);
					if (drawable != null) {

						img_activity_2.setImageDrawable(drawable);

					}
				} else {
					img_activity_2.setVisibility(View.GONE);
				}
				break;
			case 2:
				if (loadedImage != null) {
					Drawable drawable = new BitmapDrawable(getResources(),
							loadedImage);
					if (drawable != null) {

						img_activity_3.setImageDrawable(drawable);

					}
				} else {
					img_activity_3.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}

	/**
	 * 商户展示
	 *
	 */
	class ShopBtnImageLoadingListener implements ImageLoadingListener {

		/**
		 * Index into the four merchant thumbnails; values above 3 match no case and are ignored.
		 */
		int pos = 0;

		ShopBtnImageLoadingListener(int position) {
			pos = position;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			switch (pos) {
			case 0:
				if (loadedImage != null) {
					Drawable drawable = new BitmapDrawable(getResources(),
							loadedImage);
					if (drawable != null) {

						img_merchant_1.setImageDrawable(drawable);

					}
				} else {
					// Same rule as the activity thumbnails: a completed load with no bitmap hides
					// the merchant image.
					img_merchant_1.setVisibility(View.GONE);
				}
				break;

			case 1:
				if (loadedImage != null) {
					Drawable drawable = new BitmapDrawable(getResources(),
							loadedImage);
					if (drawable != null) {

						img_merchant_2.setImageDrawable(drawable);

					}
				} else {
					img_merchant_2.setVisibility(View.GONE);
				}
				break;
			case 2:
				if (loadedImage != null) {
					Drawable drawable = new BitmapDrawable(getResources(),
							loadedImage);
					if (drawable != null) {

						img_merchant_3.setImageDrawable(drawable);

					}
				} else {
					img_merchant_3.setVisibility(View.GONE);
				}
				break;
			case 3:
				if (loadedImage != null) {
					Drawable drawable = new BitmapDrawable(getResources(),
							loadedImage);
					if (drawable != null) {

						img_merchant_4.setImageDrawable(drawable);

					}
				} else {
					img_merchant_4.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}

	public class FixedScroller extends Scroller {

		/**
		 * Every scroll lasts this many milliseconds. Both startScroll overloads ignore any
		 * duration ViewPager passes, so each animated page change takes 450 ms.
		 */
		private int mDuration = 450;

		public FixedScroller(Context context) {
			super(context);
		}

		public FixedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Same connectivity check as onActivityCreated, but the load starts with no delay.
		// Offline, the cached copy is reloaded and the header closes in that handler case.
		ConnectivityManager connMgr = (ConnectivityManager) getActivity()
				.getSystemService(getActivity().CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			timer = new Timer();
			timer.schedule(new HomeTask(), 0);
		} else {
			// 从本地读取数据
			sendHandlerMessage(MSG_READDATA_NATIVE);
		}
	}

	/**
	 * 新闻动态按钮
	 */
	class NewsBtnImageLoadingListener implements ImageLoadingListener {

		/**
		 * Position 0 to 3 of the news button to decorate; other values are ignored.
		 */
		int pos = 0;

		NewsBtnImageLoadingListener(int position) {
			pos = position;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			switch (pos) {
			case 0:
				if (loadedImage != null) {
					drawable_news_1 = new BitmapDrawable(getResources(),
							loadedImage);
					if (drawable_news_1 != null) {

						// Bounds are 44 units scaled by scaledDensity / 1.5, which gives 44 px at
						// 1.5 and 58 px at 2.0 after the cast. setCompoundDrawables draws using
						// the drawable's own bounds, so they must be set first.
						drawable_news_1.setBounds(
								0,
								0,
								(int) (displayMetrics.scaledDensity / 1.5 * 44),
								(int) (displayMetrics.scaledDensity / 1.5 * 44));
						btn_news_1.setCompoundDrawables(null, drawable_news_1,
								null, null);

					}
				} else {
					// A null bitmap hides the whole news button, title included.
					btn_news_1.setVisibility(View.GONE);
				}
				break;

			case 1:
				if (loadedImage != null) {
					drawable_news_2 = new BitmapDrawable(getResources(),
							loadedImage);
					if (drawable_news_2 != null) {

						drawable_news_2.setBounds(
								0,
								0,
								(int) (displayMetrics.scaledDensity / 1.5 * 44),
								(int) (displayMetrics.scaledDensity / 1.5 * 44));
						btn_news_2.setCompoundDrawables(null, drawable_news_2,
								null, null);

					}
				} else {
					btn_news_2.setVisibility(View.GONE);
				}
				break;
			case 2:
				if (loadedImage != null) {
					drawable_news_3 = new BitmapDrawable(getResources(),
							loadedImage);
					if (drawable_news_3 != null) {

						drawable_news_3.setBounds(
								0,
								0,
								(int) (displayMetrics.scaledDensity / 1.5 * 44),
								(int) (displayMetrics.scaledDensity / 1.5 * 44));
						btn_news_3.setCompoundDrawables(null, drawable_news_3,
								null, null);

					}
				} else {
					btn_news_3.setVisibility(View.GONE);
				}
				break;
			case 3:
				if (loadedImage != null) {
					drawable_news_4 = new BitmapDrawable(getResources(),
							loadedImage);
					if (drawable_news_4 != null) {

						drawable_news_4.setBounds(
								0,
								0,
								(int) (displayMetrics.scaledDensity / 1.5 * 44),
								(int) (displayMetrics.scaledDensity / 1.5 * 44));
						btn_news_4.setCompoundDrawables(null, drawable_news_4,
								null, null);

					}
				} else {
					btn_news_4.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so all instances share one record of URIs already faded in, and
		 * concurrent access is serialized.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The fade runs only the first time a URI completes. Repeats, such as the same
				// poster after a refresh, appear without animation until onDestroy clears the
				// list.
				boolean firstDisplay = !displayedImages.contains(imageUri);

				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
