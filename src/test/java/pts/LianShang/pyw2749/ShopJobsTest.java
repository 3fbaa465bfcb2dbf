/*
 * Robolectric tests of the main screen's shop tab, its industry and city filters, the shop detail
 * screen with its product, intro and contact tabs, shop favourites, and a reply that arrives after
 * the screen has been destroyed. Lists are compared as joined text from `rows` and `shown`, which
 * rebuild every adapter row and squeeze out blank lines. `waitForProducts` counts the children of
 * the shop's product LinearLayout, where each product adds a row and a divider. Some tests take
 * the server down or set the network to none to check the fallbacks; one then sets
 * `Interfaces.HOST` back to the server's base address.
 */
package pts.LianShang.pyw2749;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pts.LianShang.JobTestBase;
import pts.LianShang.data.Interfaces;

/**
 * 商家库、行业与城市筛选、商家详情、收藏商家（issue 10）
 */
public class ShopJobsTest extends JobTestBase {

	/** 商家页：列出标志、名称、经营、地址；上拉加载到最后一页；服务器不答时下拉刷新显示本地存的最后一份列表 */
	@Test
	public void shopTabListsPagesAndFallsBackToLastSavedList() throws Exception {
		MainActivity main = startApp();
		final ListView list = openShopTab(main);
		// The first page's text is kept so the locally saved copy can be compared with it later.
		String rows = rows(list);
		assertTrue(rows, rows.startsWith("京城衬衫馆\n男女服装\n北京市东城区王府井大街1号\n朝阳时装店\n"));
		waitUntil("商家标志", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) list.getChildAt(0).findViewById(R.id.image_item_shop)).getDrawable() != null;
			}
		});

		// The pull-to-refresh view is the list's parent.
		pullUp((View) list.getParent());
		waitForCount(list, 7);
		assertTrue(rows(list), rows(list).endsWith("海曙生活馆\n日用百货\n宁波市海曙区中山西路7号\n"));

		serverDown();
		pullDown((View) list.getParent());
		// With the server down, refresh falls back to the saved first page, which must match the
		// text kept above.
		waitForCount(list, 4); // 本地存的第一页
		assertEquals(rows, rows(list));
		pullUp((View) list.getParent()); // 服务器确实不答：第二页加载不到
		Thread.sleep(500);
		idle();
		assertEquals(4, list.getAdapter().getCount());
	}

	/** 没有网络时下拉刷新显示本地存的列表，刷新头收回；没网或服务器不答时上拉加载不到，之后上拉加载的仍是第二页 */
	@Test
	public void shopTabOfflineRefreshEndsAndFailedLoadMoreKeepsThePage() throws Exception {
		MainActivity main = startApp();
		ListView list = openShopTab(main);
		View refresh = (View) list.getParent();
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
		// The current network info is saved so it can be restored after the offline part.
		NetworkInfo online = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network means the app sees itself as offline.
		net.setActiveNetworkInfo(null);
		pullDown(refresh);
		// The header goes back to 下拉刷新 straight away, so the refresh ended without waiting on a
		// request.
		assertEquals("下拉刷新", text(refresh, R.id.pull_to_refresh_text));
		pullUp(refresh);
		net.setActiveNetworkInfo(online);
		// Online again but with the server down: a second failed load.
		serverDown();
		pullUp(refresh);
		Thread.sleep(500);
		idle();
		// `HOST` is set back to the server base and `updata` is called before the next pull-up.
		Interfaces.HOST = server.base;
		Interfaces.updata();
		pullUp(refresh);
		// Seven rows means this pull-up fetched page two; the two failed loads did not move the
		// page counter on.
		waitForCount(list, 7);
	}

	/** 行业分类：显示全部和首页取来的行业；选一个按它重新加载，显示全部取消；服务器不答时列表变空 */
	@Test
	public void industryFilterOffersHomePageOptionsAndReloads() throws Exception {
		// Clearing the static option list means the industries have to come from the home page's
		// fetch.
		MainActivity.list_option_partner = null; // 新启动的应用里还没有，须由首页取来
		MainActivity main = startApp();
		// Waiting for the home content makes sure the industry options have arrived before the
		// filter is opened.
		waitForText(main.getWindow().getDecorView(), "商城公告");
		ListView list = openShopTab(main);

		ListView options = openIndustries(main);
		assertEquals("行业分类\n显示全部\n服装鞋帽\n数码电器\n美食特产\n家居生活\n", texts(options.getRootView()));
		// Row 3 is 美食特产, which matches two shops.
		clickRow(options, 3);
		waitForCount(list, 2);
		assertEquals("南山特产行\n粮油蜂蜜\n深圳市南山区科技园南路5号\n上城食品店\n传统糕点\n杭州市上城区河坊街18号\n", rows(list));
		// Choosing an option dismisses the dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Row 0, 显示全部, removes the filter, and all four first-page shops come back.
		clickRow(openIndustries(main), 0);
		waitForCount(list, 4);
		assertTrue(rows(list), rows(list).startsWith("京城衬衫馆"));

		serverDown();
		clickRow(openIndustries(main), 2);
		// With the server down, a filter choice empties the list instead of keeping the old rows.
		waitForCount(list, 0);
	}

	/** 城市：列出本地城市表的各城市；选一个按它重新加载，全部取消筛选；返回不选则不变 */
	@Test
	public void cityFilterListsLocalCitiesAndReloads() throws Exception {
		MainActivity main = startApp();
		ListView list = openShopTab(main);
		Button area = (Button) main.findViewById(R.id.btn_shop_area);

		click(area);
		CityListActivity cities = next(main, CityListActivity.class);
		ListView cityList = waitForCount((ListView) cities.findViewById(R.id.listview_citylist), 5);
		assertEquals("北京\n北京市\n广东省\n广州市\n深圳市\n浙江省\n杭州市\n宁波市\n", rows(cityList));
		// Row 3 picks 杭州市, as the button text then shows.
		clickRow(cityList, 3);
		// The city screen's result has to be handed back to the main screen before the list can
		// reload.
		returnResult(main, cities);
		waitForCount(list, 2);
		assertEquals("杭州市", area.getText().toString());
		assertEquals("西湖家居\n实木家具\n杭州市西湖区文三路99号\n上城食品店\n传统糕点\n杭州市上城区河坊街18号\n", rows(list));

		click(area);
		cities = next(main, CityListActivity.class);
		// Backing out without choosing leaves the filter and the button text as they were.
		click(cities.findViewById(R.id.image_back));
		returnResult(main, cities);
		assertEquals("杭州市", area.getText().toString());

		click(area);
		cities = next(main, CityListActivity.class);
		// The whole-list button resets the button to 全部 and reloads the unfiltered first page.
		click(cities.findViewById(R.id.btn_citylist_whole));
		returnResult(main, cities);
		waitForCount(list, 4);
		assertEquals("全部", area.getText().toString());
		assertTrue(rows(list), rows(list).startsWith("京城衬衫馆"));
	}

	/** 点商家打开详情：标志、等级、名称，本店产品分页列出，点产品打开它的详情 */
	@Test
	public void shopDetailShowsShopAndPagesItsProducts() throws Exception {
		// Two extra products are added to shop 1; the second has zero prices so it should show
		// 价格面议.
		server.state.addProduct(new JSONObject("{shop:'1',tid:'11',name:'亚麻衬衫',price:'119.00',price_yj:'169.00',shiyong:'3',renqi:'40'}"));
		server.state.addProduct(new JSONObject("{shop:'1',tid:'11',name:'羊毛背心',price:'0',price_yj:'0',shiyong:'0',renqi:'6'}"));
		MainActivity main = startApp();
		ListView list = openShopTab(main);
		clickRow(list, 0);
		final ShopDetailActivity shop = next(main, ShopDetailActivity.class);
		// Four products appear as eight children, one row and one divider each.
		waitForProducts(shop, 4);
		LinearLayout products = (LinearLayout) shop.findViewById(R.id.linear_content);
		assertEquals("京城衬衫馆", ((TextView) shop.findViewById(R.id.tv_shopdetail_id)).getText().toString());
		assertEquals(R.drawable.level_diamond, shadowOf(((ImageView) shop.findViewById(R.id.image_shopdetail_level)).getDrawable()).getCreatedFromResId());
		waitUntil("商家标志", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) shop.findViewById(R.id.image_shopdetail_portrait)).getDrawable() != null;
			}
		});
		// The products added last come first in the shop's list.
		assertTrue(shown(products), shown(products).startsWith("羊毛背心\n价格面议\n最近售出:0\n人气:6\n亚麻衬衫\n￥119.00\n￥169.00\n最近售出:3\n人气:40\n"));

		pullUp(shop.findViewById(R.id.refreshview));
		waitForProducts(shop, 5);
		assertTrue(shown(products), shown(products).endsWith("纯棉男士衬衫\n￥99.00\n￥159.00\n最近售出:35\n人气:820\n"));

		// Child 8 is the row of the fifth product, since each product takes two children: 4 × 2 =
		// 8.
		click(products.getChildAt(8));
		ProductDetailActivity product = next(shop, ProductDetailActivity.class);
		assertEquals("1", product.getIntent().getStringExtra("id"));
		waitForText(product.getWindow().getDecorView(), "纯棉男士衬衫");
	}

	/** 商家简介显示横幅和介绍网页；联系本店：电话拨号、网址开浏览器、地址交给高德地图（没装则提示安装），空的行隐藏 */
	@Test
	public void shopDetailIntroAndContactTabs() throws Exception {
		ShopDetailActivity shop = openShop("1");
		click(shop.findViewById(R.id.btn_shopdetail_1));
		final ImageView banner = (ImageView) shop.findViewById(R.id.image_shopdetail_intro_banner);
		waitUntil("横幅", new Callable<Boolean>() {
			public Boolean call() {
				return banner.getDrawable() != null;
			}
		});
		WebView web = (WebView) shop.findViewById(R.id.webview_shopdetail_intro_content);
		// The intro is loaded as HTML through `loadDataWithBaseURL`, and that data must contain
		// the shop's paragraphs.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>京城衬衫馆，主营男女服装。</p><p>地址：北京市东城区王府井大街1号</p>"));

		click(shop.findViewById(R.id.btn_shopdetail_3));
		View contact = (View) shop.findViewById(R.id.relative_shopdetail_company).getParent();
		// Contact rows read in order: company, contact person, mobile, phone, web address, street
		// address, then 咨询.
		assertEquals("京城衬衫馆\n张经理\n13900000001\n010-65001001\nwww.example.com\n北京市东城区王府井大街1号\nQQ咨询\n", texts(contact));
		click(shop.findViewById(R.id.relative_shopdetail_phone));
		assertStarted(shop, Intent.ACTION_DIAL, "tel:13900000001");
		click(shop.findViewById(R.id.relative_shopdetail_tel));
		assertStarted(shop, Intent.ACTION_DIAL, "tel:010-65001001");
		click(shop.findViewById(R.id.relative_shopdetail_web));
		assertStarted(shop, Intent.ACTION_VIEW, "http://www.example.com");

		click(shop.findViewById(R.id.relative_shopdetail_address));
		// With the map app not installed, tapping the address shows a dialog, and confirming it
		// opens the app's download address.
		Dialog dialog = waitForDialog(R.id.button_y);
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("你没有安装高德地图,是否安装?"));
		click(dialog.findViewById(R.id.button_y));
		assertStarted(shop, Intent.ACTION_VIEW, "http://mapdownload.autonavi.com/mobileapk/amap_android.apk");

		PackageInfo amap = new PackageInfo();
		amap.packageName = "com.autonavi.minimap";
		// Installing a package with that name makes the map app count as installed on the next
		// tap.
		shadowOf(shop.getPackageManager()).installPackage(amap);
		click(shop.findViewById(R.id.relative_shopdetail_address));
		Intent route = shadowOf(shop).getNextStartedActivity();
		assertEquals("com.autonavi.minimap", route.getPackage());
		Uri uri = route.getData();
		assertEquals("北京市东城区王府井大街1号", uri.getQueryParameter("dname"));
		// The tolerance of 0.002 only roughly checks the shift; the next test checks the converted
		// values to six decimals.
		assertEquals(39.9285 - 0.006, Double.parseDouble(uri.getQueryParameter("dlat")), 0.002); // 百度坐标转为高德坐标
		assertEquals(116.4165 - 0.0065, Double.parseDouble(uri.getQueryParameter("dlon")), 0.002);

		// Shop 2 has no web address, so both its row and its divider are GONE, while the phone row
		// stays visible.
		shop = openShop("2"); // 没有网址
		click(shop.findViewById(R.id.btn_shopdetail_3));
		assertEquals(View.GONE, shop.findViewById(R.id.relative_shopdetail_web).getVisibility());
		assertEquals(View.GONE, shop.findViewById(R.id.view_shopdetail_web).getVisibility());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.relative_shopdetail_tel).getVisibility());
	}

	/** 到店路线：含 # & 的地址整段交给高德地图；百度坐标按标准公式（x_pi = π*3000/180）转为高德坐标 */
	@Test
	public void routeKeepsTheWholeAddressAndConvertsCoordinates() throws Exception {
		ShopDetailActivity shop = openShop("1");
		PackageInfo amap = new PackageInfo();
		amap.packageName = "com.autonavi.minimap";
		shadowOf(shop.getPackageManager()).installPackage(amap);
		// The address is set on the bean before the contact tab is opened; its `#` and `&` would
		// cut a query short unless they are encoded.
		shop.shopDetailBean.setAddress("王府井大街1号#B座&2层"); // 服务器给的地址
		click(shop.findViewById(R.id.btn_shopdetail_3));
		click(shop.findViewById(R.id.relative_shopdetail_address));
		Uri uri = shadowOf(shop).getNextStartedActivity().getData();
		assertEquals("王府井大街1号#B座&2层", uri.getQueryParameter("dname"));
		// The `t` parameter is checked exactly as the app sends it.
		assertEquals("2", uri.getQueryParameter("t"));
		assertEquals(39.922204, Double.parseDouble(uri.getQueryParameter("dlat")), 0.000001);
		assertEquals(116.410121, Double.parseDouble(uri.getQueryParameter("dlon")), 0.000001);
	}

	/** 商家列表还在取时离开（主界面被销毁，如旋转屏幕）：答复到了也不再往已离开的页面里添加 */
	@Test
	public void leavingWhileShopsLoadAddsNothing() throws Exception {
		ActivityController<MainActivity> c = startAppController();
		ListView list;
		// Holding the server's state lock keeps it from answering while the tab is opened and the
		// activity destroyed.
		synchronized (server.state) { // 服务器先不答
			click(c.get().findViewById(R.id.btn_main_a3));
			Thread.sleep(500);
			idle();
			list = (ListView) c.get().findViewById(R.id.listview_shop);
			c.pause().stop().destroy();
		}
		// After the lock is released, sleep and idle let the late reply arrive; the list must
		// still have no adapter.
		Thread.sleep(500);
		idle();
		assertNull(list.getAdapter());
	}

	/** 收藏商家：未登录提示先登录；登录后收藏成功，再收藏则转告服务器的提示 */
	@Test
	public void favouriteShopNeedsLogin() throws Exception {
		ShopDetailActivity shop = openShop("3");
		click(shop.findViewById(R.id.btn_shop_detail_collect));
		assertEquals("请用户先登录！", ShadowToast.getTextOfLatestToast());

		loggedIn("demo001", "123456");
		shop = openShop("3");
		click(shop.findViewById(R.id.btn_shop_detail_collect));
		waitForToast("收藏成功!");
		assertEquals(Arrays.asList("3"), server.state.shopFavourites("demo001"));
		click(shop.findViewById(R.id.btn_shop_detail_collect));
		// The second collect is refused by the server, and the screen relays the server's message.
		waitForToast("您已收藏过该商家！");
	}

	/** 会员页第3行：收藏的店铺分页列出；编辑后删除一家；点一家打开它 */
	@Test
	public void shopFavouritesListRemoveAndOpen() throws Exception {
		loggedIn("demo001", "123456");
		for (String id : new String[] { "1", "3", "5", "6", "7" }) {
			// The same endpoint with `action` set to `partner` adds shop favourites rather than
			// product ones.
			call("product_shoucang.php", "id", id, "type", "add", "action", "partner");
		}
		ShopCollectActivity collect = openFromMember(startApp(), 2, ShopCollectActivity.class).get();
		ListView list = waitForList(collect, R.id.gridview_shopcollect, 4);
		// Newest first, so shop 7 (海曙生活馆) leads the list.
		assertTrue(rows(list), rows(list).startsWith("海曙生活馆\n宁波市海曙区中山西路7号\n周老板  0574-87001007\n上城食品店\n"));
		pullUp((View) list.getParent());
		waitForCount(list, 5);
		assertTrue(rows(list), rows(list).contains("京城衬衫馆"));
		pullUp((View) list.getParent());
		waitForToast("没有更多数据了~");

		Button edit = (Button) collect.findViewById(R.id.btn_shopcollect_edit);
		click(edit);
		assertEquals("完成", edit.getText().toString());
		// The pull-ups scrolled the list, so it is moved back to the top and laid out to make
		// child 0 the first row.
		list.setSelection(0);
		layout();
		// This deletes shop 7, leaving ids 6, 5, 3, 1.
		click(list.getChildAt(0).findViewById(R.id.btn_item_shopcollect));
		waitForCount(list, 4);
		assertEquals(Arrays.asList("6", "5", "3", "1"), server.state.shopFavourites("demo001"));
		assertTrue(rows(list), rows(list).startsWith("上城食品店"));
		click(edit);
		assertEquals("编辑", edit.getText().toString());

		clickRow(list, 0);
		ShopDetailActivity shop = next(collect, ShopDetailActivity.class);
		waitForText(shop.getWindow().getDecorView(), "上城食品店");
	}

	// ---------------- 工具 ----------------

	/** 点底部第3个按钮（商家），等第一页商家列出 */
	private ListView openShopTab(MainActivity main) throws Exception {
		click(main.findViewById(R.id.btn_main_a3));
		// The first page holds four shops.
		return waitForList(main, R.id.listview_shop, 4);
	}

	/** 点筛选按钮，返回行业分类对话框里的列表 */
	private ListView openIndustries(MainActivity main) throws Exception {
		click(main.findViewById(R.id.image_filter));
		Dialog dialog = waitForDialog(R.id.comm_normal_listview);
		// A layout pass gives the dialog's list children, so rows can be clicked.
		layout();
		return (ListView) dialog.findViewById(R.id.comm_normal_listview);
	}

	/** 直接打开商家详情（已从商家列表走通过一次），等它显示出来 */
	private ShopDetailActivity openShop(String id) throws Exception {
		// An empty title is passed because the screen is opened without going through the shop
		// list.
		ShopDetailActivity shop = openDirectly(ShopDetailActivity.class, "id", id, "title", "");
		// -1 accepts any number of products, so the helper only waits until the screen has filled
		// in.
		waitForProducts(shop, -1);
		return shop;
	}

	private void assertStarted(Activity from, String action, String data) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(action, intent.getAction());
		assertEquals(data, intent.getDataString());
	}

	/** 等本店产品列出 n 个（-1：有就行）；每个产品一行加一条分隔线 */
	private void waitForProducts(final ShopDetailActivity shop, final int n) throws Exception {
		waitUntil("产品 " + n + " 个", new Callable<Boolean>() {
			public Boolean call() {
				LinearLayout products = (LinearLayout) shop.findViewById(R.id.linear_content);
				// A null check covers the time before the layout exists, and `n * 2` accounts for
				// each product's row plus its divider.
				return products != null && (n < 0 ? products.getChildCount() > 0 : products.getChildCount() == n * 2);
			}
		});
	}

	/** 看得见的文字，略去空行 */
	private String shown(View v) {
		// Empty or hidden text views leave runs of newlines, which are collapsed into one.
		return texts(v).replaceAll("\n\n+", "\n");
	}

	/** 列表各项（含滚出屏幕的）显示的文字 */
	private String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convert view builds each row afresh, including rows that are off-screen.
			sb.append(shown(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}
}
