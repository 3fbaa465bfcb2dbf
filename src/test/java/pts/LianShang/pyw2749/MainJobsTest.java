/*
 * Robolectric tests for MainActivity covering startup, switching pages with the bottom buttons,
 * the more popup and its web menu, the home page content and its clicks, and the back key. Each
 * test starts the app through the base class's startApp or startAppController and stores the
 * activity in main. The helpers below all read main, so they work only after a test has set it.
 * Some tests assign MainActivity.list_btns before startApp and then check the bar the new activity
 * shows. The helpers judge the shown page by the single visible fragment and the selected tab by
 * which of the paired A/B buttons is visible.
 */
package pts.LianShang.pyw2749;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pts.LianShang.JobTestBase;
import pts.LianShang.adapter.PosterAdapter;
import pts.LianShang.control.MyHttp;
import pts.LianShang.data.ButtonBean;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.MorePopwinBean;
import pts.LianShang.data.PdcTypeItemBean;
import pts.LianShang.fragment.CommFragment;
import pts.LianShang.fragment.RemaiFragment;
import pts.LianShang.fragment.HomeFragment;
import pts.LianShang.fragment.MemberFragment;
import pts.LianShang.fragment.MoreFragment;
import pts.LianShang.fragment.ShopFragment;
import pts.LianShang.fragment.TypeFragment;
import pts.LianShang.fragment.WebViewFragment;
import pts.LianShang.fragment.WodefujinFragment;
import pts.LianShang.fragment.ZuhechaxunFragment;
import pts.LianShang.widget.MyDiaLog;

import com.google.zxing.client.android.CaptureActivity;

/**
 * 主界面的工作：启动、底部按钮切换页面、更多弹窗、首页和首页上的点击、返回键。
 * 启动本身（界面上的文字、start.png）见 StartTest。
 */
public class MainJobsTest extends JobTestBase {
	/**
	 * Expected colour for the selected button text and the line under the title. It is compared as
	 * a packed ARGB int, the same form that ColorDrawable.getColor and getCurrentTextColor return.
	 */
	private static final int THEME = Color.parseColor("#e4393c"); // config.txt 的 app_color
	/**
	 * Index i of A and index i of B are the same tab. A is the normal button and B is its selected
	 * twin. assertSelected expects exactly one of each pair to be visible.
	 */
	private static final int[] A = { R.id.btn_main_a1, R.id.btn_main_a2, R.id.btn_main_a3, R.id.btn_main_a4, R.id.btn_main_a5 };
	private static final int[] B = { R.id.btn_main_b1, R.id.btn_main_b2, R.id.btn_main_b3, R.id.btn_main_b4, R.id.btn_main_b5 };

	/**
	 * Set by each test before any helper runs. A test that calls startApp again replaces it.
	 */
	private MainActivity main;

	// ---------------- 1. 启动 ----------------

	@Test
	public void startAppliesConfigAndTheServerRenamesTabsOneToFour() throws Exception {
		// foot() renders each entry as name:type, so this shows the default bar order before the
		// test replaces it.
		assertEquals("[首页:home, 分类:option, 商家:partner, 会员:user, 更多:more]", foot(MainActivity.list_btns));
		// 另一份 foot，名字与 mama.php 的不同：服务器的名字换掉按钮1~4的，第5个不动
		MainActivity.list_btns = buttons("主页:home", "产品:option", "店铺:partner", "我的:user", "其它:more");
		main = startApp();
		assertEquals("lianshang2749", Interfaces.appKey);
		assertEquals(server.base + "home_update.php", Interfaces.URL_HOME);
		assertEquals(server.base + "newmallapp/bighouse/index.php?appkey=", Interfaces.moredaohang);
		assertEquals("联商", ((TextView) main.findViewById(R.id.home_title)).getText().toString());
		assertEquals(THEME, ((ColorDrawable) main.findViewById(R.id.view_line).getBackground()).getColor());
		for (int i = 0; i < 5; i++) {
			// getCompoundDrawables returns left, top, right and bottom, so index 1 is the icon
			// drawn above the text. Both the normal and the selected button must have one.
			assertNotNull("图标 " + i, button(A[i]).getCompoundDrawables()[1]);
			assertNotNull("图标 " + i, button(B[i]).getCompoundDrawables()[1]);
			assertEquals(THEME, button(B[i]).getCurrentTextColor());
		}
		assertSelected(0, true);
		// The renaming arrives after the asynchronous answer. The fourth tab changing from 我的 to
		// 会员 is the signal that the rename has happened before the names are compared.
		waitUntil("mama.php 的按钮名", new Callable<Boolean>() {
			public Boolean call() {
				return button(R.id.btn_main_a4).getText().toString().equals("会员");
			}
		});
		for (int i = 0; i < 5; i++) {
			String name = new String[] { "首页", "分类", "商家", "会员", "其它" }[i];
			assertEquals(name, button(A[i]).getText().toString());
			assertEquals(name, button(B[i]).getText().toString());
		}
	}

	// ---------------- 2. 切换页面（购物车按钮见 AccountJobsTest.logsInOnLoginScreenFromCartIcon） ----------------

	@Test
	public void tabsShowTheirPagesWithTheCartWhereTheCodeSays() throws Exception {
		// The cart button is expected only on the home and shop tabs (indices 0 and 2), so the
		// second argument alternates true, false, true, false, true.
		main = startApp();
		Fragment home = assertShown(HomeFragment.class);
		assertSelected(0, true);
		click(main.findViewById(R.id.btn_main_a2));
		assertShown(TypeFragment.class);
		assertSelected(1, false);
		click(main.findViewById(R.id.btn_main_a3));
		assertShown(ShopFragment.class);
		assertSelected(2, true);
		click(main.findViewById(R.id.btn_main_a4));
		assertShown(MemberFragment.class);
		assertSelected(3, false);
		click(main.findViewById(R.id.btn_main_a1));
		// assertSame proves that going back to the first tab shows the same HomeFragment instance
		// rather than a new one.
		assertSame(home, assertShown(HomeFragment.class));
		assertSelected(0, true);
	}

	@Test
	public void footTypesOfOtherConfigsShowTheirPages() throws Exception {
		// A device location is set before startApp because this foot includes the morewodefujin
		// tab.
		deviceAt(116.42, 39.93);
		MainActivity.list_btns = buttons("热卖:remai", "团购:tuangou", "组合查询:zuhechaxun", "附近:morewodefujin", "更多:more");
		main = startApp();
		assertShown(RemaiFragment.class);
		int[] tabs = { R.id.btn_main_a2, R.id.btn_main_a3, R.id.btn_main_a4 };
		Class<?>[] pages = { CommFragment.class, ZuhechaxunFragment.class, WodefujinFragment.class };
		for (int i = 0; i < 3; i++) {
			click(main.findViewById(tabs[i]));
			assertShown(pages[i]);
			// i == 1 means only the second click (button a3, the zuhechaxun page) shows the cart.
			// For example, i = 0 checks index 1 with no cart, i = 1 checks index 2 with the cart,
			// and i = 2 checks index 3 with no cart.
			assertSelected(i + 1, i == 1);
		}

		// 只有一个按钮（网页）的配置：其余按钮藏起
		MainActivity.list_btns = buttons("网页:myWebView");
		main = startApp();
		assertShown(WebViewFragment.class);
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.linearlayout_main_btns);
		for (int i = 1; i < 5; i++) {
			assertEquals(View.GONE, bar.getChildAt(i).getVisibility());
		}
	}

	// ---------------- 3. 更多弹窗 ----------------

	@Test
	public void morePopupGridFromMamaOpensItsPages() throws Exception {
		deviceAt(116.42, 39.93);
		main = startApp();
		String[] labels = { "团购", "热卖", "我的附近", "组合查询", "更多" };
		Class<?>[] pages = { CommFragment.class, RemaiFragment.class, WodefujinFragment.class, ZuhechaxunFragment.class,
				MoreFragment.class };
		// The popup is reopened on each pass because every grid click is expected to close it.
		// Each choice then leaves the fifth tab selected and the cart hidden.
		for (int i = 0; i < labels.length; i++) {
			GridView grid = openPopup();
			assertEquals(Arrays.asList(labels), gridTexts(grid));
			clickRow(grid, i);
			assertFalse(main.popup.isShowing());
			assertShown(pages[i]);
			assertSelected(4, false);
		}
		WebView menu = (WebView) main.popup.getContentView().findViewById(R.id.pop_webview);
		// Not logged in, so the menu URL has the appkey and the s parameter but no token. Compare
		// the logged-in case below.
		assertEquals(server.base + "newmallapp/bighouse/index.php?appkey=lianshang2749&s=221", shadowOf(menu).getLastLoadedUrl());
	}

	@Test
	public void morePopupMenuLinksOpenWhatCallpdNames() throws Exception {
		loggedIn("demo001", "123456");
		deviceAt(116.42, 39.93);
		main = startApp();
		openPopup();
		WebView menu = (WebView) main.popup.getContentView().findViewById(R.id.pop_webview);
		String url = shadowOf(menu).getLastLoadedUrl();
		// When logged in, the saved token is appended as a token parameter after s.
		assertEquals(server.base + "newmallapp/bighouse/index.php?appkey=lianshang2749&s=221&token="
				+ saved("token"), url);
		// The same page is fetched through the app's own MyHttp so its links can be read. It must
		// contain the logged-in user's name.
		String page = new MyHttp(main).obtainData(url);
		assertTrue(page, page.contains("demo001"));

		List<String[]> links = links(page);
		// The callpd types in page order: 15 links in total, with types 6, 7 and 8 repeated.
		String[] expected = { "1", "2", "3", "4", "5", "0", "6", "6", "6", "6", "7", "7", "8", "8", "8" };
		assertEquals(expected.length, links.size());
		for (int i = 0; i < links.size(); i++) {
			String[] link = links.get(i);
			assertEquals(expected[i], link[0]);
			// The first link uses the popup opened above. Every later link reopens it first.
			if (i > 0) {
				openPopup();
			}
			js(menu, "callpd", link);
			// Type 6 opens ShopDetailActivity and type 7 opens ProductDetailActivity. Each carries
			// the third callpd argument as the id extra and the second as the title extra.
			if (link[0].equals("6") || link[0].equals("7")) {
				Activity detail = link[0].equals("6") ? waitForNext(main, ShopDetailActivity.class) : waitForNext(main, ProductDetailActivity.class);
				assertEquals(link[2], detail.getIntent().getStringExtra("id"));
				assertEquals(link[1], detail.getIntent().getStringExtra("title"));
				continue;
			}
			// Indexed by the type number. For example, type 3 expects CommFragment and type 5
			// expects MemberFragment. Slots 6 and 7 are null because those types were handled
			// above.
			Class<?> cls = new Class<?>[] { MoreFragment.class, WodefujinFragment.class, RemaiFragment.class, CommFragment.class,
					ZuhechaxunFragment.class, MemberFragment.class, null, null, WebViewFragment.class }[Integer.parseInt(link[0])];
			assertShown(cls);
			assertFalse(main.popup.isShowing());
			// Type 5 selects the fourth tab (index 3). Every other page type leaves the fifth tab
			// selected.
			assertSelected(link[0].equals("5") ? 3 : 4, false);
			// For type 8, the web page shows the second argument as its title and loads the third
			// argument as its URL.
			if (link[0].equals("8")) {
				View web = assertShown(cls).getView();
				assertEquals(link[1], ((TextView) web.findViewById(R.id.tv_more_title)).getText().toString());
				assertEquals(link[2], shadowOf((WebView) web.findViewById(R.id.webview_web)).getLastLoadedUrl());
			}
		}
	}

	@Test
	public void morePopupMenuLinksWithoutValueSayNothingFound() throws Exception {
		main = startApp();
		openPopup();
		WebView menu = (WebView) main.popup.getContentView().findViewById(R.id.pop_webview);
		// An empty value for types 6 and 8, and the literal string null for type 7, each give a
		// not-found toast. The popup stays open, no screen is started, and home remains shown.
		js(menu, "callpd", "6", "商家", "");
		waitForToast("没有找到相应的商铺！");
		js(menu, "callpd", "7", "商品", "null");
		waitForToast("没有找到相应的产品！");
		js(menu, "callpd", "8", "网页", "");
		waitForToast("没有找到相应的lik！");
		assertTrue(main.popup.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertShown(HomeFragment.class);
	}

	// ---------------- 4. 首页 ----------------

	@Test
	public void homePageShowsTheHomeUpdateAnswer() throws Exception {
		main = startApp();
		// The page is filled asynchronously, so the test waits for a known title before counting.
		waitForText(main.getWindow().getDecorView(), "商城公告");
		// There are four posters and four pointer dots, one dot for each poster.
		assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager_home)).getAdapter().getCount());
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.linearlayout_pointers)).getChildCount());

		int[] news = { R.id.home_btn_1, R.id.home_btn_2, R.id.home_btn_3, R.id.home_btn_4 };
		String[] newsTitles = { "商城公告", "会员乐园", "时尚导购", "更多资讯" };
		String[] newsIds = { "11", "2", "3", "1" };
		int[] colours = { 0xffe4393c, 0xffff9900, 0xff33aa33, 0xff3366cc };
		for (int i = 0; i < 4; i++) {
			Button b = button(news[i]);
			assertEquals(newsTitles[i], b.getText().toString());
			// Each news button carries its category id in the tag_id tag. The ids are not in
			// button order.
			assertEquals(newsIds[i], b.getTag(R.string.tag_id));
			assertEquals(colours[i], ((ColorDrawable) b.getBackground()).getColor());
		}
		int[] tiles = { R.id.image_preview_1, R.id.image_preview_2, R.id.image_preview_3, R.id.image_preview_4 };
		String[] tileIds = { "1", "3", "2", "4" }, tileTitles = { "服装", "食品", "数码", "家居" };
		for (int i = 0; i < 4; i++) {
			// Tiles keep both an id and a title in their tags. These are what the category clicks
			// later pass on.
			assertEquals(tileIds[i], main.findViewById(tiles[i]).getTag(R.string.tag_id));
			assertEquals(tileTitles[i], main.findViewById(tiles[i]).getTag(R.string.tag_title));
		}
		assertEquals("纯棉男士衬衫", text(main, R.id.tv_home_activity_title_1));
		assertEquals("智能手机", text(main, R.id.tv_home_activity_title_2));
		assertEquals("1", main.findViewById(R.id.image_activity_1).getTag(R.string.tag_id));
		assertEquals("8", main.findViewById(R.id.image_activity_2).getTag(R.string.tag_id));

		ViewPager activity = (ViewPager) main.findViewById(R.id.viewpager_home_activity);
		assertEquals(3, activity.getAdapter().getCount());
		String[] pdc2 = { "碎花连衣裙", "东北有机大米", "农家土蜂蜜" };
		for (int i = 0; i < 3; i++) {
			// Clicking the i-th activity button moves the activity pager to page i, and that page
			// shows the product name at pdc2[i].
			click(main.findViewById(new int[] { R.id.btn_home_activity_btn_11, R.id.btn_home_activity_btn_21,
					R.id.btn_home_activity_btn_31 }[i]));
			assertEquals(i, activity.getCurrentItem());
			assertTrue(pdc2[i], texts(activity).contains(pdc2[i]));
		}
		ViewPager shops = (ViewPager) main.findViewById(R.id.viewpager_home_promotion);
		assertEquals(4, shops.getAdapter().getCount());
		// Merchant button 31 moves the shop pager to page 2, the third of four.
		click(main.findViewById(R.id.btn_home_merchant_31));
		assertEquals(2, shops.getCurrentItem());
		// The time stamp from the home answer is saved under hometime.
		assertEquals("20150401", saved("hometime"));
	}

	@Test
	public void homePageOfflineShowsTheLastAnswerKeptAndPullReloads() throws Exception {
		// 服务器不通、本地也没存过：首页空着
		serverDown();
		main = startApp();
		final HomeFragment home = (HomeFragment) assertShown(HomeFragment.class);
		// The latest dialog being present but dismissed means the loading dialog closed after the
		// failed fetch.
		waitUntil("首页取数据失败后收起加载框", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && !d.isShowing();
			}
		});
		assertNull(((ViewPager) main.findViewById(R.id.viewpager_home)).getAdapter());
		assertFalse(texts(main.getWindow().getDecorView()).contains("商城公告"));

		// 服务器通了：下拉刷新取到首页
		Interfaces.HOST = server.base;
		Interfaces.updata();
		pullDown(home.getView().findViewById(R.id.refreshview));
		waitForText(main.getWindow().getDecorView(), "商城公告");

		// 再次打开应用时服务器不通：显示最后一次的首页
		serverDown();
		main = startApp();
		waitForText(main.getWindow().getDecorView(), "商城公告");
		assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager_home)).getAdapter().getCount());
		assertEquals("纯棉男士衬衫", text(main, R.id.tv_home_activity_title_1));
	}

	/** 首页数据还在取时离开（主界面被销毁，如旋转屏幕）：答复到了也不再往已离开的首页里添加 */
	@Test
	public void leavingWhileHomeLoadsAddsNothing() throws Exception {
		ViewPager posters;
		// Holding the monitor of server.state keeps the server from answering. The activity is
		// destroyed inside the block, so the answer can only arrive after the destroy.
		synchronized (server.state) { // 服务器先不答
			ActivityController<MainActivity> c = startAppController();
			posters = (ViewPager) c.get().findViewById(R.id.viewpager_home);
			waitForDialog(R.id.message);
			c.pause().stop().destroy();
		}
		// After the lock is released, the sleep and idle() let the late answer be handled. The
		// pager captured before the destroy must still have no adapter.
		Thread.sleep(500);
		idle();
		assertNull(posters.getAdapter());
	}

	// ---------------- 5. 首页上的点击 ----------------

	@Test
	public void postersOpenWhatTheirTypeNames() throws Exception {
		main = startApp();
		waitForText(main.getWindow().getDecorView(), "商城公告");
		ViewPager posters = (ViewPager) main.findViewById(R.id.viewpager_home);
		PosterAdapter adapter = (PosterAdapter) posters.getAdapter();

		// Poster 0 has the url type. Its relative id becomes the server base plus the page path,
		// opened with ACTION_VIEW.
		click(adapter.getCurrentView(0)); // url：浏览器
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.base + "newmallapp/page.php?id=3", browser.getDataString());
		// The tag is overwritten with an absolute https link, which must be opened unchanged.
		adapter.getCurrentView(0).setTag(R.string.tag_id, "https://m.example.com/a"); // 带 https 的链接原样打开
		click(adapter.getCurrentView(0));
		assertEquals("https://m.example.com/a", shadowOf(main).getNextStartedActivity().getDataString());

		Class<?>[] screens = { ProductDetailActivity.class, ShopDetailActivity.class, NewsDetailActivity.class };
		String[] ids = { "1", "3", "4" };
		for (int i = 1; i < 4; i++) {
			// setCurrentItem plus idle() lets the pager lay out page i before getCurrentView(i) is
			// clicked.
			posters.setCurrentItem(i);
			idle();
			click(adapter.getCurrentView(i));
			@SuppressWarnings("unchecked")
			Activity a = next(main, (Class<Activity>) screens[i - 1]);
			assertEquals(ids[i - 1], a.getIntent().getStringExtra("id"));
		}
	}

	@Test
	public void homeButtonsOpenTheirScreens() throws Exception {
		main = startApp();
		waitForText(main.getWindow().getDecorView(), "商城公告");

		click(main.findViewById(R.id.home_btn_2));
		Activity news = next(main, NewsTypeListSecActivity.class);
		assertEquals("2", news.getIntent().getStringExtra("id"));
		assertEquals("会员乐园", news.getIntent().getStringExtra("title"));
		click(main.findViewById(R.id.home_btn_4));
		next(main, NewsTypeListFirActivity.class);

		// 分类：有子分类的开子分类，没有的开商品列表
		click(main.findViewById(R.id.image_preview_1));
		Activity types = waitForNext(main, ProductTypeListAcitivty.class);
		List<PdcTypeItemBean> sub = types.getIntent().getParcelableArrayListExtra("subtypelist");
		assertEquals("男装|女装", sub.get(0).getName() + "|" + sub.get(1).getName());
		assertEquals(2, sub.size());
		click(main.findViewById(R.id.image_preview_2));
		Activity list = waitForNext(main, ProductListActivity.class);
		assertEquals("3", list.getIntent().getStringExtra("id"));
		assertEquals("食品", list.getIntent().getStringExtra("title"));

		// 今日本地
		click(main.findViewById(R.id.image_activity_2));
		assertEquals("8", next(main, ProductDetailActivity.class).getIntent().getStringExtra("id"));

		click(main.findViewById(R.id.btn_home_search));
		// The -1 default tells a missing extra apart from the expected search type 0.
		assertEquals(0, next(main, SearchActivity.class).getIntent().getIntExtra("type", -1));
		click(main.findViewById(R.id.btn_home_code));
		next(main, CaptureActivity.class);
	}

	// ---------------- 6. 返回键 ----------------

	@Test
	public void backKeyAsksAndQuitsOnlyOnConfirm() throws Exception {
		main = startApp();
		waitForText(main.getWindow().getDecorView(), "商城公告");
		MyDiaLog dialog = back();
		// texts() ends each text with a newline, so this is the title, the message and both
		// buttons in order.
		assertEquals("联商\n确认退出吗？\n取消\n确认\n", texts(dialog.getWindow().getDecorView()));
		click(dialog.findViewById(R.id.button_n));
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		// 确认：关掉所有界面，退出进程（这里拦下退出，记下退出码）
		dialog = back();
		final List<Integer> exits = new ArrayList<Integer>();
		// With this manager installed, System.exit reaches checkExit, which records the status and
		// throws, so the process keeps running. The two empty checkPermission overrides let every
		// other check pass.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Called directly inside the try so the SecurityException thrown by checkExit is
			// caught here.
			dialog.findViewById(R.id.button_y).performClick();
			fail("没有退出");
		} catch (SecurityException e) {
			// 退出被拦下
		} finally {
			// Removed in finally so later code runs without the exit guard, even if the click did
			// not throw.
			System.setSecurityManager(null);
		}
		// The first recorded exit status must be 0, and the activity must be finishing.
		assertEquals(Integer.valueOf(0), exits.get(0));
		assertTrue(main.isFinishing());
	}

	// ---------------- 工具 ----------------

	private Button button(int id) {
		return (Button) main.findViewById(id);
	}

	/**
	 * Each argument is split at its first colon. For example, 附近:morewodefujin gives name 附近 and
	 * type morewodefujin. An argument without a colon throws ArrayIndexOutOfBoundsException.
	 */
	private static ArrayList<ButtonBean> buttons(String... foot) {
		ArrayList<ButtonBean> list = new ArrayList<ButtonBean>();
		for (String f : foot) {
			ButtonBean b = new ButtonBean();
			b.setName(f.split(":")[0]);
			b.setType(f.split(":")[1]);
			list.add(b);
		}
		return list;
	}

	/**
	 * The inverse of buttons(). List.toString gives the form [name:type, name:type].
	 */
	private static String foot(List<ButtonBean> list) {
		List<String> l = new ArrayList<String>();
		for (ButtonBean b : list) {
			l.add(b.getName() + ":" + b.getType());
		}
		return l.toString();
	}

	/** 内容区里正显示的页只有一个，是 cls */
	private Fragment assertShown(Class<?> cls) {
		// idle() first lets pending fragment transactions finish. The list can hold null entries,
		// which are skipped.
		idle();
		Fragment shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible()) {
				assertNull("同时显示两个页", shown);
				shown = f;
			}
		}
		assertNotNull("没有显示的页", shown);
		assertEquals(cls, shown.getClass());
		return shown;
	}

	/** 第 index 个按钮选中（显示选中态的按钮），购物车按钮显示与否 */
	private void assertSelected(int index, boolean cart) {
		// Every tab other than index shows its normal button, and only index shows its selected
		// twin.
		for (int i = 0; i < 5; i++) {
			assertEquals("按钮 " + i, i == index ? View.GONE : View.VISIBLE, main.findViewById(A[i]).getVisibility());
			assertEquals("按钮 " + i, i == index ? View.VISIBLE : View.GONE, main.findViewById(B[i]).getVisibility());
		}
		assertEquals(cart ? View.VISIBLE : View.GONE, main.findViewById(R.id.go_car).getVisibility());
		assertEquals("按钮上的字", cart ? View.VISIBLE : View.GONE, main.findViewById(R.id.tv_go_car).getVisibility());
	}

	/** 打开更多弹窗：第5个按钮显示选中态，购物车按钮藏起 */
	private GridView openPopup() throws Exception {
		// openMorePopup comes from the base class. This wrapper adds the checks that the fifth tab
		// shows its selected state and the cart is hidden.
		GridView grid = openMorePopup(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_more_b).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.go_car).getVisibility());
		return grid;
	}

	private static List<String> gridTexts(GridView grid) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			l.add(((MorePopwinBean) grid.getAdapter().getItem(i)).getText());
		}
		return l;
	}

	/** 网页里 window.demo.callpd('类型','标题','值') 链接的参数（onclick 里的 HTML 字符引用先解开，像浏览器那样） */
	private static List<String[]> links(String page) {
		StringBuffer html = new StringBuffer();
		// Numeric references of the form &#N; are first replaced by character N. quoteReplacement
		// keeps a decoded $ or backslash literal in appendReplacement.
		Matcher c = Pattern.compile("&#(\\d+);").matcher(page);
		while (c.find()) {
			c.appendReplacement(html, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(c.group(1)))));
		}
		c.appendTail(html);
		// &amp; is decoded last, so &amp;quot; becomes &quot; and not a double quote, as a browser
		// would read it.
		String js = html.toString().replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		List<String[]> l = new ArrayList<String[]>();
		// Each argument must be single-quoted with no quote inside. A link that breaks this is not
		// matched and so is not counted.
		Matcher m = Pattern.compile("window\\.demo\\.callpd\\('([^']*)','([^']*)','([^']*)'\\)").matcher(js);
		while (m.find()) {
			l.add(new String[] { m.group(1), m.group(2), m.group(3) });
		}
		return l;
	}

	/** 按返回键，返回弹出的对话框 */
	private MyDiaLog back() throws Exception {
		// Both the down and the up event are sent, then idle() runs before looking for the dialog
		// by its cancel button.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		return (MyDiaLog) waitForDialog(R.id.button_n);
	}
}
