/*
 * Drives the web-backed jobs reached from the more popup. It checks the address given to each
 * WebView, the screen opened when the page's bridge is called, the cart rows the server records
 * and the toasts shown. Most tests pick an entry with chooseInMorePopup, find the page through
 * shown, then call the bridge with js. Each test sets main before shown or back is used, since
 * both read it.
 */
package pts.LianShang.pyw2749;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import pts.LianShang.JobTestBase;
import pts.LianShang.widget.MyDiaLog;

/**
 * 网页里的工作（团购、热卖、组合查询、自由网页）和我的附近，都从更多弹窗进入。
 * Robolectric 的 WebView 不载入网页：查看给它的地址，再像替身服务器的网页那样调用 JS 桥 window.demo。
 */
public class WebJobsTest extends JobTestBase {
	/**
	 * Expected as the appkey query value in every address checked below.
	 */
	private static final String K = "lianshang2749";
	private MainActivity main;

	/** 正显示的页（主界面内容区里可见的那个）中的 id */
	private View shown(int id) {
		ViewGroup content = (ViewGroup) main.findViewById(R.id.framelayout_main_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View page = content.getChildAt(i);
			if (page.getVisibility() == View.VISIBLE && page.findViewById(id) != null) {
				return page.findViewById(id);
			}
		}
		throw new AssertionError("没有显示这个页");
	}

	private void back() {
		// Only a key-up event is sent; idle follows so that work posted in response runs before
		// the next check.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void groupBuyOpensProductWithAttributesAndOrdersAtGroupPrice() throws Exception {
		loggedIn("demo001", "123456");
		// Read before startApp because every expected address embeds this token.
		String token = saved("token");
		main = startApp();
		chooseInMorePopup(main, "团购");
		WebView web = (WebView) shown(R.id.tuangou_web);
		// Group buy loads index.php with type=1; hot sale expects type=0 with the same token and
		// s=221.
		assertEquals(server.base + "newmallapp/hotview/index.php?appkey=" + K + "&type=1&token=" + token + "&s=221",
				shadowOf(web).getLastLoadedUrl());

		// After the bridge method name come the product id, the price and an optional leader name;
		// without a leader the order screen gets jid "0", with laoli it gets laoli.
		js(web, "callpd02", "1", "79.00");
		BuyActivity buy = waitForNext(main, BuyActivity.class);
		String texts = texts(buy.getWindow().getDecorView());
		assertTrue(texts, texts.contains("￥79.00") && texts.contains("颜色\n白色\n蓝色\n") && texts.contains("袖长\n长袖\n短袖\n"));
		click(buy.findViewById(R.id.btn_buy_sure));
		OrderConfirmActivity order = waitForNext(buy, OrderConfirmActivity.class);
		JSONObject row = server.state.cart("demo001").get(0);
		// No option is tapped, so buff holds the first listed choice of each attribute joined by a
		// space, and type 1 marks a group-buy row.
		assertEquals("1|79.00|颜色:白色 袖长:长袖", row.get("type") + "|" + row.get("price") + "|" + row.get("buff"));
		waitForText(order.getWindow().getDecorView(), "￥79.00");
		assertEquals("0", order.getIntent().getStringExtra("jid"));

		// 参加团长的团；团购车换成我的团购页
		js(web, "callpd02", "11", "58.00", "laoli");
		buy = waitForNext(main, BuyActivity.class);
		click(buy.findViewById(R.id.btn_buy_sure));
		assertEquals("laoli", waitForNext(buy, OrderConfirmActivity.class).getIntent().getStringExtra("jid"));
		// After joining a group, the cart button reloads the page with group_my.php, which carries
		// only appkey and token.
		click(shown(R.id.add_car));
		assertEquals(server.base + "newmallapp/hotview/group_my.php?appkey=" + K + "&token=" + token,
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void hotSaleOrdersAtItsPrice() throws Exception {
		loggedIn("demo001", "123456");
		main = startApp();
		chooseInMorePopup(main, "热卖");
		WebView web = (WebView) shown(R.id.tuangou_web);
		assertEquals(server.base + "newmallapp/hotview/index.php?appkey=" + K + "&type=0&token=" + saved("token") + "&s=221",
				shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, shown(R.id.add_car).getVisibility());
		assertEquals(View.GONE, shown(R.id.tv_add_car).getVisibility());

		js(web, "callpd02", "10", "169.00");
		BuyActivity buy = waitForNext(main, BuyActivity.class);
		waitForText(buy.getWindow().getDecorView(), "￥169.00");
		click(buy.findViewById(R.id.btn_buy_sure));
		waitForText(waitForNext(buy, OrderConfirmActivity.class).getWindow().getDecorView(), "￥169.00");
		JSONObject row = server.state.cart("demo001").get(0);
		// A hot-sale cart row records type 0 and the price passed through the bridge.
		assertEquals("10|0|169.00", row.get("pid") + "|" + row.get("type") + "|" + row.get("price"));
	}

	@Test
	public void unknownProductShowsTheServersMessage() throws Exception {
		main = startApp();
		chooseInMorePopup(main, "团购");
		// Product 999 gets the server's error toast from all three entries: group buy with a
		// leader, group buy without one, and hot sale.
		js((WebView) shown(R.id.tuangou_web), "callpd02", "999", "1.00", "laoli");
		waitForToast("该商品不存在！");
		loadingBoxCloses();
		ShadowToast.reset();
		js((WebView) shown(R.id.tuangou_web), "callpd02", "999", "1.00");
		waitForToast("该商品不存在！");
		loadingBoxCloses();
		ShadowToast.reset();
		chooseInMorePopup(main, "热卖");
		js((WebView) shown(R.id.tuangou_web), "callpd02", "999", "1.00");
		waitForToast("该商品不存在！");
		loadingBoxCloses();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** 商品详情还在取时离开（主界面被销毁，如旋转屏幕）：答复到了也不再打开购买页 */
	@Test
	public void leavingWhileTheProductLoadsOpensNothing() throws Exception {
		ActivityController<MainActivity> c = startAppController();
		main = c.get();
		chooseInMorePopup(main, "热卖");
		// Holding the lock on the server's state keeps the product reply back until the activity
		// is fully destroyed.
		synchronized (server.state) { // 服务器先不答
			js((WebView) shown(R.id.tuangou_web), "callpd02", "10", "169.00");
			c.pause().stop().destroy();
		}
		// Gives the held-back reply time to arrive once the lock is released, and idle then runs
		// what was posted.
		Thread.sleep(500);
		idle();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void combinedSearchOpensProductAndBackKeyStepsBackInThePage() throws Exception {
		main = startApp();
		chooseInMorePopup(main, "组合查询");
		WebView web = (WebView) shown(R.id.zuhechaxun_web);
		String url = server.base + "newmallapp/search_ok.php?appkey=" + K + "&s=221";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		js(web, "callpd", "5");
		ProductDetailActivity product = waitForNext(main, ProductDetailActivity.class);
		waitForText(product.getWindow().getDecorView(), "直筒牛仔裤");

		// 网页里搜索过一次：返回键先退回搜索页，再按才问是否退出
		ShadowWebView page = shadowOf(web);
		// Two history entries let the WebView go back, and onPageFinished reports the keyword page
		// as the current one.
		page.pushEntryToHistory(url);
		page.pushEntryToHistory(url + "&keyword=" + "%E8%A3%A4");
		page.getWebViewClient().onPageFinished(web, url + "&keyword=" + "%E8%A3%A4");
		back();
		// The first back press goes back inside the page and opens no MyDiaLog.
		assertEquals(1, page.getGoBackInvocations());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof MyDiaLog);
		}
		back();
		// The second press does not call goBack again; the exit question dialog appears instead.
		assertEquals(1, page.getGoBackInvocations());
		waitForDialog(R.id.button_n); // 是否退出
	}

	/** 加载框由主线程显示，答复一到即收起 */
	private void loadingBoxCloses() throws Exception {
		waitUntil("加载框收起", new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	@Test
	public void freeWebPageShowsTitleAndAddressChosenInThePopup() throws Exception {
		main = startApp();
		chooseInMorePopup(main, "团购");
		click(main.findViewById(R.id.btn_main_a5));
		// The a5 button opens the popup, whose own WebView calls the bridge; code 8 with a title
		// and an address opens the free web page.
		WebView menu = (WebView) main.popup.getContentView().findViewById(R.id.pop_webview);
		js(menu, "callpd", "8", "联系我们", server.base + "newmallapp/page.php?id=2");
		assertEquals("联系我们", ((TextView) shown(R.id.tv_more_title)).getText().toString());
		assertEquals(server.base + "newmallapp/page.php?id=2", shadowOf((WebView) shown(R.id.webview_web)).getLastLoadedUrl());

		// 换到团购，再从弹窗的网页打开另一页：网页页重新显示新的标题和地址
		chooseInMorePopup(main, "团购");
		click(main.findViewById(R.id.btn_main_a5));
		js(menu, "callpd", "8", "客服中心", server.base + "newmallapp/page.php?id=3");
		assertEquals("客服中心", ((TextView) shown(R.id.tv_more_title)).getText().toString());
		assertEquals(server.base + "newmallapp/page.php?id=3", shadowOf((WebView) shown(R.id.webview_web)).getLastLoadedUrl());
	}

	@Test
	public void nearbyListsShopsNearTheDeviceNearestFirstAndOpensThem() throws Exception {
		deviceAt(116.42, 39.93);
		main = startApp();
		chooseInMorePopup(main, "我的附近");
		// The two expected rows put the nearer shop first with its distance in metres, and the
		// farther one in kilometres.
		ListView list = waitForCount((ListView) shown(R.id.listview_wodefujin), 2);
		assertEquals("342米\n京城衬衫馆\n3件商品\n北京市东城区王府井大街1号\n", texts(list.getAdapter().getView(0, null, list)));
		assertEquals("2.2公里\n朝阳时装店\n4件商品\n北京市朝阳区三里屯路8号\n", texts(list.getAdapter().getView(1, null, list)));
		clickRow(list, 0);
		ShopDetailActivity shop = next(main, ShopDetailActivity.class);
		assertEquals(1, shop.getIntent().getIntExtra("id", 0));
		waitForText(shop.getWindow().getDecorView(), "京城衬衫馆");

		// 换到首页，设备到了深圳，再显示我的附近：列的是深圳附近的商家
		click(main.findViewById(R.id.btn_main_a1));
		deviceAt(113.93, 22.54);
		chooseInMorePopup(main, "我的附近");
		waitForText(waitForCount((ListView) shown(R.id.listview_wodefujin), 1), "南山特产行");
	}

	@Test
	public void nearbyWithNoShopAroundSaysSo() throws Exception {
		deviceAt(100.0, 10.0);
		main = startApp();
		chooseInMorePopup(main, "我的附近");
		waitForToast("周围没有店铺喔,亲,再走走吧！");
		assertEquals(0, ((ListView) shown(R.id.listview_wodefujin)).getCount());
	}
}
