/*
 * Robolectric tests that drive the category screens, product lists, product detail, comment list,
 * comment writing and product favourites by clicks and intent extras, then check what appears on
 * screen, which intent was started, or what the `server` fixture stored. Each test reaches its
 * screen either through the main screen's tabs or by opening an activity directly with extras. It
 * then waits for the asynchronous reply to reach a view before asserting. The private helpers at
 * the end turn each list row into newline-joined text by asking the adapter for a fresh view, so
 * whole rows or first-line columns can be compared as plain strings.
 */
package pts.LianShang.pyw2749;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pts.LianShang.JobTestBase;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.data.PdcDetailBean;
import pts.LianShang.data.PdcTypeItemBean;

/**
 * 分类、商品列表、商品详情、评论和商品收藏（issue 9 的工作 1-7）
 */
public class ProductJobsTest extends JobTestBase {

	// ---------------- 工作 1、2：分类 ----------------

	/** 取分类失败的答复到来前离开（主界面被销毁，如旋转屏幕）：不再打开商品列表 */
	@Test
	public void leavingBeforeCategoriesFailOpensNothing() throws Exception {
		// The controller is kept rather than just the activity, so the test can drive pause, stop
		// and destroy itself later.
		ActivityController<MainActivity> c = startAppController();
		// The server is taken down before the tab is clicked, so the category request fails and
		// its failure reply is the one that must be ignored.
		serverDown();
		c.get().findViewById(R.id.btn_main_a2).performClick();
		// Attaching the fragment now makes its request start before the activity is torn down.
		c.get().getSupportFragmentManager().executePendingTransactions(); // 分类页开始取；答复留在主线程的队列里
		// The sleep gives the request thread time to fail, so its reply is already queued on the
		// main looper but has not run yet.
		Thread.sleep(500);
		// Destroying before idling means the queued failure handler runs only after the activity
		// is gone.
		c.pause().stop().destroy();
		// Idling flushes that queued reply; anything it started would show up as the next started
		// activity.
		idle();
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	/** 分类标签列出顶级分类；有子分类的一层层进子分类，没有的进它的商品列表 */
	@Test
	public void categoryTabOpensSubCategoriesOrProducts() throws Exception {
		final MainActivity main = startApp();
		click(main.findViewById(R.id.btn_main_a2));
		// `column` keeps only the first text line of each row, so this compares category names in
		// order.
		ListView list = waitForList(main, R.id.listview_type, 4);
		assertEquals(Arrays.asList("服装", "数码", "食品", "家居"), column(list));

		clickRow(list, 0);
		ProductTypeListAcitivty clothes = next(main, ProductTypeListAcitivty.class);
		assertEquals("服装", text(clothes, R.id.tv_product_type_title));
		ListView sub = waitForList(clothes, R.id.listview_type, 2);
		assertEquals(Arrays.asList("男装", "女装"), column(sub));
		clickRow(sub, 1); // 女装还有子分类
		ProductTypeListAcitivty women = next(clothes, ProductTypeListAcitivty.class);
		assertEquals("女装", text(women, R.id.tv_product_type_title));
		ListView sub2 = waitForList(women, R.id.listview_type, 2);
		assertEquals(Arrays.asList("连衣裙", "外套"), column(sub2));
		clickRow(sub2, 0);
		ProductListActivity dresses = next(women, ProductListActivity.class);
		assertEquals("连衣裙", text(dresses, R.id.tv_product_list_title));
		assertEquals(Arrays.asList("碎花连衣裙"), column(waitForList(dresses, R.id.listview_product_list, 1)));

		// The main screen's list is reused here; row 2 has no children, so it goes straight to a
		// product list rather than another category screen.
		clickRow(list, 2); // 食品没有子分类
		ProductListActivity food = next(main, ProductListActivity.class);
		assertEquals("食品", text(food, R.id.tv_product_list_title));
		assertEquals(Arrays.asList("农家土蜂蜜", "东北有机大米"), column(waitForList(food, R.id.listview_product_list, 2)));
	}

	/** TypeActivity（应用里没有谁打开它，照它读的 id 打开）：列出该分类的子分类；没有子分类就进该分类的商品列表 */
	@Test
	public void typeActivityListsSubCategoriesOrFallsToProducts() throws Exception {
		// Category 2 has two subcategories, so the screen lists them instead of moving on.
		TypeActivity digital = openDirectly(TypeActivity.class, "id", "2");
		assertEquals("分类", text(digital, R.id.main_type));
		ListView list = waitForList(digital, R.id.listview_type, 2);
		assertEquals(Arrays.asList("手机", "电脑"), column(list));
		clickRow(list, 1);
		Intent toList = shadowOf(digital).getNextStartedActivity();
		assertEquals(ProductListActivity.class.getName(), toList.getComponent().getClassName());
		// The started intent carries the clicked subcategory's own id and its name as the title.
		assertEquals("22", toList.getStringExtra("id"));
		assertEquals("电脑", toList.getStringExtra("title"));
		click(digital.findViewById(R.id.image_search));
		Intent search = shadowOf(digital).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// The `type` extra is how SearchActivity tells its entry points apart; from this screen it
		// must be 1.
		assertEquals(1, search.getIntExtra("type", -1));

		// Category 3 has no subcategories, so TypeActivity starts the product list by itself, and
		// `waitForNext` waits for that start.
		ProductListActivity products = waitForNext(openDirectly(TypeActivity.class, "id", "3"), ProductListActivity.class);
		assertEquals(Arrays.asList("农家土蜂蜜", "东北有机大米"), column(waitForList(products, R.id.listview_product_list, 2)));
	}

	/** 子分类没有图片：用了上一项的行也不显示上一项的图 */
	@Test
	public void subCategoryWithoutImageShowsNoOldPicture() throws Exception {
		// The first entry has a real image URL and the second an empty one, so binding the second
		// into the first row's view exposes any leftover picture.
		ArrayList<PdcTypeItemBean> sub = new ArrayList<PdcTypeItemBean>();
		for (String img : new String[] { server.base + "images/c11.png", "" }) {
			PdcTypeItemBean c = new PdcTypeItemBean();
			c.setName("男装");
			c.setImg(img);
			sub.add(c);
		}
		// The subcategories are passed as the `subtypelist` parcelable extra, so the screen needs
		// no server fetch to build its list.
		ListView list = waitForList(org.robolectric.Robolectric.buildActivity(ProductTypeListAcitivty.class, new Intent(RuntimeEnvironment.getApplication(),
				ProductTypeListAcitivty.class).putParcelableArrayListExtra("subtypelist", sub)).setup().get(), R.id.listview_type, 2);
		final View row = list.getChildAt(0);
		// The first row's picture has to finish loading first; otherwise the reuse check below
		// would pass trivially with no picture in the row.
		waitUntil("第一项的图", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) row.findViewById(R.id.image_item_type)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
			}
		});
		// Passing the first row as the convert view to `getView(1, …)` imitates list recycling;
		// the image must end up with no drawable.
		assertNull(((ImageView) list.getAdapter().getView(1, row, list).findViewById(R.id.image_item_type)).getDrawable());
	}

	// ---------------- 工作 3：商品列表 ----------------

	/** 男装的 5 件商品每页 4 件：四种排序、上拉加载到最后一页、下拉刷新，点一件进详情 */
	@Test
	public void productListSortsPagesAndOpensProduct() throws Exception {
		final MainActivity main = startApp();
		click(main.findViewById(R.id.btn_main_a2));
		clickRow(waitForList(main, R.id.listview_type, 4), 0);
		ProductTypeListAcitivty clothes = next(main, ProductTypeListAcitivty.class);
		clickRow(waitForList(clothes, R.id.listview_type, 2), 0);
		ProductListActivity men = next(clothes, ProductListActivity.class);
		assertEquals("男装", text(men, R.id.tv_product_list_title));

		ListView list = waitForList(men, R.id.listview_product_list, 4); // 最新
		assertEquals(Arrays.asList("直筒牛仔裤", "男士夹克", "商务T恤", "休闲西裤"), column(list));
		// A full row reads name, price, original price, recent sales and popularity, one per line.
		assertEquals("直筒牛仔裤\n￥149.00\n￥199.00\n最近售出:20\n人气:260\n", row(list, 0));
		pullUp(men.findViewById(R.id.refreshview));
		waitForList(men, R.id.listview_product_list, 5);
		assertEquals("纯棉男士衬衫", column(list).get(4));
		// The second pull-up is past the last page; sleeping and idling let any reply land before
		// checking that the count stayed at 5.
		pullUp(men.findViewById(R.id.refreshview)); // 已是最后一页
		Thread.sleep(500);
		idle();
		assertEquals(5, list.getAdapter().getCount());
		// Pull-down reloads from the first page, so the list drops back to four rows.
		pullDown(men.findViewById(R.id.refreshview));
		waitForList(men, R.id.listview_product_list, 4);

		// Each sort button reloads the first page in its own order; `waitForColumn` demands the
		// exact order, so a list that has not been reloaded fails.
		click(men.findViewById(R.id.btn_product_list_2));
		waitForColumn(list, "商务T恤", "纯棉男士衬衫", "直筒牛仔裤", "休闲西裤");
		click(men.findViewById(R.id.btn_product_list_4));
		waitForColumn(list, "纯棉男士衬衫", "商务T恤", "休闲西裤", "直筒牛仔裤");
		click(men.findViewById(R.id.btn_product_list_3));
		waitForColumn(list, "商务T恤", "纯棉男士衬衫", "休闲西裤", "直筒牛仔裤");
		// Paging keeps the current price sort, so the fifth row appended is the one that order
		// puts last.
		pullUp(men.findViewById(R.id.refreshview)); // 按价格排的第二页
		waitForColumn(list, "商务T恤", "纯棉男士衬衫", "休闲西裤", "直筒牛仔裤", "男士夹克");

		// Under the price sort, row 1 is 纯棉男士衬衫, which the detail screen must then show.
		clickRow(list, 1);
		ProductDetailActivity detail = next(men, ProductDetailActivity.class);
		waitForText(detail.getWindow().getDecorView(), "纯棉男士衬衫");
	}

	/** 价格为 0 显示价格面议；购物车图标未登录去登录、已登录去购物车（搜索图标见 SearchJobsTest） */
	@Test
	public void productListNegotiablePriceAndIcons() throws Exception {
		ProductListActivity computers = openDirectly(ProductListActivity.class, "id", "22", "title", "电脑");
		ListView list = waitForList(computers, R.id.listview_product_list, 1);
		// A price of zero shows 价格面议 in place of both price lines, so this row has four lines
		// instead of five.
		assertEquals("定制笔记本电脑\n价格面议\n最近售出:3\n人气:600\n", row(list, 0));

		// Before login the cart icon leads to ActivityLogin; after `loggedIn` the same button must
		// lead to the cart instead.
		click(computers.findViewById(R.id.go_car));
		assertEquals(ActivityLogin.class.getName(), shadowOf(computers).getNextStartedActivity().getComponent().getClassName());
		loggedIn("demo001", "123456");
		click(computers.findViewById(R.id.go_car));
		assertEquals(MemberShoppingCartActivity.class.getName(), shadowOf(computers).getNextStartedActivity().getComponent().getClassName());
	}

	// ---------------- 工作 4：商品详情 ----------------

	/** 照片、名称、价格、运费、描述；店铺、电话、评论；加入购物车和立即购买进 BuyActivity，规格和属性可选 */
	@Test
	public void productDetailShowsProductShopPhoneAndBuyOptions() throws Exception {
		ProductDetailActivity detail = productDetail("1");
		View root = detail.getWindow().getDecorView();
		assertEquals("纯棉男士衬衫", text(detail, R.id.tv_prodetail_title));
		assertEquals("￥99.00", text(detail, R.id.tv_prodetail_price));
		assertEquals("￥159.00", text(detail, R.id.tv_prodetail_price_yj));
		assertEquals("运费：包邮", text(detail, R.id.tv_prodetail_yunfei));
		assertEquals("人气:820", text(detail, R.id.btn_prodetail_1));
		assertEquals("销量:35", text(detail, R.id.btn_prodetail_2));
		assertTrue(texts(root), text(detail, R.id.tv_prodetail_content).contains("京城衬衫馆：男女服装。"));
		// Product 1 has two photos, one pager page each.
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.viewpager_prodetail)).getAdapter().getCount());

		click(detail.findViewById(R.id.btn_prodetail_shop));
		Intent shop = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("id"));
		click(detail.findViewById(R.id.btn_prodetail_tel));
		Intent dial = shadowOf(detail).getNextStartedActivity();
		// The phone button only opens the dialer with the number; it does not place the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-65001001", dial.getDataString());
		click(detail.findViewById(R.id.btn_prodetail_3));
		assertEquals("1", next(detail, CommentListActivity.class).getIntent().getStringExtra("id"));

		// Both buttons open BuyActivity, told apart by the `to` extra: "1" for adding to the cart,
		// "2" for buying now.
		click(detail.findViewById(R.id.btn_prodetail_gouwuche));
		BuyActivity cart = next(detail, BuyActivity.class);
		assertEquals("1", cart.getIntent().getStringExtra("to"));
		String offered = texts(cart.getWindow().getDecorView());
		// Every spec and attribute option, with its heading, must appear somewhere in the buy
		// screen's text.
		for (String s : new String[] { "加入购物车", "￥99.00", "规格", "M码", "XL码", "颜色", "白色", "蓝色", "袖长", "长袖", "短袖" }) {
			assertTrue(s + " 不在 " + offered, offered.contains(s));
		}
		click(detail.findViewById(R.id.btn_prodetail_goumai));
		BuyActivity buy = next(detail, BuyActivity.class);
		assertEquals("2", buy.getIntent().getStringExtra("to"));
		assertTrue(texts(buy.getWindow().getDecorView()).contains("立即购买"));
		// The spec list travels as the serializable extra `guige_list`; each entry carries its own
		// price, so XL码 costs more than the base price.
		@SuppressWarnings("unchecked")
		List<PdcDetailBean> specs = (List<PdcDetailBean>) buy.getIntent().getSerializableExtra("guige_list");
		assertEquals("XL码", specs.get(1).getGuige_name());
		assertEquals("109.00", specs.get(1).getGuige_price());
	}

	/** 运费、价格面议、没有规格属性的商品；已下架的商品只提示 */
	@Test
	public void productDetailPostageNegotiableAndOffSale() throws Exception {
		// Product 2 charges postage and has no specs, so the buy screen shows no 规格 section.
		ProductDetailActivity trousers = productDetail("2");
		assertEquals("运费：￥10.00", text(trousers, R.id.tv_prodetail_yunfei));
		click(trousers.findViewById(R.id.btn_prodetail_goumai));
		BuyActivity buy = next(trousers, BuyActivity.class);
		assertFalse(texts(buy.getWindow().getDecorView()).contains("规格"));

		ProductDetailActivity laptop = productDetail("9");
		assertEquals("价格面议", text(laptop, R.id.tv_prodetail_price));
		// For a negotiable price the original-price view is removed with GONE, not just left
		// empty.
		assertEquals(View.GONE, laptop.findViewById(R.id.tv_prodetail_price_yj).getVisibility());

		// Product 14 is off sale; after its toast, the buy button must start nothing.
		ProductDetailActivity lamp = openDirectly(ProductDetailActivity.class, "id", "14");
		waitForToast("该商品已下架！");
		click(lamp.findViewById(R.id.btn_prodetail_goumai));
		assertNull(shadowOf(lamp).getNextStartedActivity());
	}

	/** 收藏：未登录只提示；登录后收藏、再进来显示已收藏、取消收藏 */
	@Test
	public void productDetailFavouriteNeedsLoginAndToggles() throws Exception {
		ProductDetailActivity detail = productDetail("8");
		// Before login the click only toasts; nothing is sent to the server.
		click(detail.findViewById(R.id.btn_prodetail_4));
		assertEquals("请用户先登录！", ShadowToast.getTextOfLatestToast());

		loggedIn("demo001", "123456");
		// The detail screen is reopened after login so the favourite state is read afresh.
		detail = productDetail("8");
		assertEquals("收藏", text(detail, R.id.btn_prodetail_4));
		click(detail.findViewById(R.id.btn_prodetail_4));
		waitForToast("收藏成功!");
		assertEquals("已收藏", text(detail, R.id.btn_prodetail_4));
		assertEquals(Arrays.asList("8"), server.state.productFavourites("demo001"));

		// Opening the screen again must read 已收藏 back from the server before it is cancelled.
		detail = productDetail("8");
		assertEquals("已收藏", text(detail, R.id.btn_prodetail_4));
		click(detail.findViewById(R.id.btn_prodetail_4));
		waitForToast("取消收藏成功!");
		assertEquals("收藏", text(detail, R.id.btn_prodetail_4));
		assertEquals(new ArrayList<String>(), server.state.productFavourites("demo001"));
	}

	/** 收藏、取消收藏后关掉详情：它开的计时器线程都结束，静态的 intence 也不再指着它 */
	@Test
	public void closedProductDetailLeavesNoTimerThreads() throws Exception {
		loggedIn("demo001", "123456");
		// This snapshot of live threads lets the check below count only threads created during
		// this test.
		final Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ActivityController<ProductDetailActivity> ctl = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("id", "8")).setup();
		ProductDetailActivity detail = ctl.get();
		waitForText(detail.getWindow().getDecorView(), "人气:");
		click(detail.findViewById(R.id.btn_prodetail_4));
		waitForToast("收藏成功!");
		click(detail.findViewById(R.id.btn_prodetail_4));
		waitForToast("取消收藏成功!");
		ctl.pause().stop().destroy();
		// The static `intence` field must not still refer to the destroyed activity.
		assertNotSame(detail, ProductDetailActivity.intence);
		waitUntil("详情的计时器线程都结束", new Callable<Boolean>() {
			public Boolean call() {
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					// Only new threads of the class `java.util.TimerThread` count; the class is
					// matched by name because it is package-private in `java.util`.
					if (!before.contains(t) && t.getClass().getName().equals("java.util.TimerThread")) {
						return false;
					}
				}
				return true;
			}
		});
	}

	// ---------------- 工作 5：评论列表 ----------------

	/** 从详情的评论按钮进：新的在前，星级为 num/2，有商家回复才显示回复 */
	@Test
	public void commentListShowsStarsAndShopReply() throws Exception {
		ProductDetailActivity detail = productDetail("1");
		click(detail.findViewById(R.id.btn_prodetail_3));
		CommentListActivity comments = next(detail, CommentListActivity.class);
		ListView list = waitForList(comments, R.id.listview_comment, 2);
		assertEquals("buyer02\n2015-03-05\n颜色和图片一样。\n", row(list, 0));
		// Row 0 (buyer02) shows four yellow stars and row 1 shows five.
		assertEquals(4, yellowStars(list, 0));
		// The reply lines appear only on the comment that has a shop reply.
		assertEquals("demo001\n2015-03-02\n面料舒服，尺码标准。\n商家回复：\n谢谢惠顾！\n", row(list, 1));
		assertEquals(5, yellowStars(list, 1));

		// Product 2 has no comments, so the list is left with no adapter at all, rather than an
		// empty one.
		CommentListActivity none = openDirectly(CommentListActivity.class, "id", "2");
		Thread.sleep(500);
		idle();
		assertNull(((ListView) none.findViewById(R.id.listview_comment)).getAdapter());
	}

	// ---------------- 工作 6：写评论 ----------------

	/** 已完成订单的详情里点评价：先查星级和内容，发表后该商品的评论里有它 */
	@Test
	public void commentWriteFromFinishedOrderShowsInComments() throws Exception {
		loggedIn("demo001", "123456");
		// `addToCart` and `order` create an order, and status 2 marks it finished, so the order
		// detail offers the 评价 button.
		String orderId = order(addToCart("3", 1));
		server.state.setOrderStatus(orderId, 2); // 商家把订单做完
		OrderDetailActivity order = openDirectly(OrderDetailActivity.class, "id", orderId);
		View root = order.getWindow().getDecorView();
		waitForText(root, "评价");
		click(order.findViewById(R.id.btn_item_shopping_cart));
		CommentWriteActivity write = next(order, CommentWriteActivity.class);
		assertEquals(orderId, write.getIntent().getStringExtra("orderId"));

		// Checks run in order, rating first and then content, and each fails with a toast before
		// anything is sent.
		click(write.findViewById(R.id.btn_comment_send));
		assertEquals("请评价星级！", ShadowToast.getTextOfLatestToast());
		((RatingBar) write.findViewById(R.id.comit_ratingBar)).setRating(4);
		click(write.findViewById(R.id.btn_comment_send));
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.edit_comment)).setText("T恤很合身 & 100%纯棉");
		click(write.findViewById(R.id.btn_comment_send));
		waitForToast("评论成功！");
		// A successful comment closes the writing screen.
		assertTrue(write.isFinishing());

		CommentListActivity comments = openDirectly(CommentListActivity.class, "id", "3");
		ListView list = waitForList(comments, R.id.listview_comment, 1);
		assertTrue(row(list, 0), row(list, 0).startsWith("demo001\n"));
		assertTrue(row(list, 0), row(list, 0).endsWith("T恤很合身 & 100%纯棉\n"));
		assertEquals(4, yellowStars(list, 0));
	}

	/** 每件只能评一次（服务器的提示）；未登录不发 */
	@Test
	public void commentWriteOnceAndNeedsLogin() throws Exception {
		loggedIn("demo001", "123456");
		String orderId = order(addToCart("3", 1));
		server.state.setOrderStatus(orderId, 2);
		// The id of the first item line is read from the server's stored order, because the
		// writing screen is opened directly with it.
		String itemId = server.state.orders("demo001").get(0).getJSONArray("items").getJSONObject(0).getString("id");
		// The same item is commented twice: the first succeeds and the server refuses the second,
		// so only one comment is stored.
		for (String toast : new String[] { "评论成功！", "您已评价过该商品！" }) {
			CommentWriteActivity write = openDirectly(CommentWriteActivity.class, "id", itemId, "orderId", orderId);
			((RatingBar) write.findViewById(R.id.comit_ratingBar)).setRating(5);
			((EditText) write.findViewById(R.id.edit_comment)).setText("好");
			click(write.findViewById(R.id.btn_comment_send));
			waitForToast(toast);
		}
		assertEquals(1, server.state.productComments("3").size());

		// Removing the saved token stands for being logged out; sending must then toast and keep
		// the screen open.
		new SaveInfoService(RuntimeEnvironment.getApplication()).clean("token");
		CommentWriteActivity write = openDirectly(CommentWriteActivity.class, "id", itemId, "orderId", orderId);
		((RatingBar) write.findViewById(R.id.comit_ratingBar)).setRating(5);
		((EditText) write.findViewById(R.id.edit_comment)).setText("好");
		click(write.findViewById(R.id.btn_comment_send));
		assertEquals("请用户先登录！", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());
	}

	// ---------------- 工作 7：收藏的商品 ----------------

	/** 从会员页进：新收藏的在前，每页 4 件，上拉到最后一页；编辑时删除一件；点一件进详情 */
	@Test
	public void productFavouritesListPageRemoveAndOpen() throws Exception {
		loggedIn("demo001", "123456");
		// Five favourites are added through the endpoint; because newest come first, the list
		// shows them as ids 11, 8, 3, 2, 1.
		for (String id : new String[] { "1", "2", "3", "8", "11" }) {
			call("product_shoucang.php", "id", id, "type", "add");
		}
		ProductCollectActivity fav = openFromMember(startApp(), 3, ProductCollectActivity.class).get();
		ListView list = waitForList(fav, R.id.gridview_productcollect, 4);
		assertEquals(Arrays.asList("东北有机大米", "智能手机", "商务T恤", "休闲西裤"), column(list));
		// This row uses 最近出售： with a full-width colon, unlike the product list's 最近售出:.
		assertEquals("东北有机大米\n￥68.00\n￥88.00\n最近出售：120\n人气:380\n", row(list, 0));
		pullUp(fav.findViewById(R.id.refreshview));
		waitForColumn(list, "东北有机大米", "智能手机", "商务T恤", "休闲西裤", "纯棉男士衬衫");
		pullUp(fav.findViewById(R.id.refreshview));
		// A pull-up after the last page only toasts that there is no more data.
		waitForToast("没有更多数据了~");

		Button edit = (Button) fav.findViewById(R.id.btn_productcollect_edit);
		// Each delete button is built fresh through `getView` with no convert view, so its
		// visibility reflects the current edit mode.
		View del = list.getAdapter().getView(1, null, list).findViewById(R.id.btn_item_shopcollect);
		assertEquals(View.GONE, del.getVisibility());
		click(edit);
		assertEquals("完成", edit.getText().toString());
		del = list.getAdapter().getView(1, null, list).findViewById(R.id.btn_item_shopcollect);
		assertEquals(View.VISIBLE, del.getVisibility());
		// Deleting row 1 (id 8) leaves ids 11, 3, 2, 1, still newest first.
		click(del);
		waitForColumn(list, "东北有机大米", "商务T恤", "休闲西裤", "纯棉男士衬衫");
		assertEquals(Arrays.asList("11", "3", "2", "1"), server.state.productFavourites("demo001"));
		click(edit);
		assertEquals("编辑", edit.getText().toString());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.btn_item_shopcollect).getVisibility());

		// After the delete, row 1 is 商务T恤, id 3.
		clickRow(list, 1);
		ProductDetailActivity detail = next(fav, ProductDetailActivity.class);
		assertEquals("3", detail.getIntent().getStringExtra("id"));
		waitForText(detail.getWindow().getDecorView(), "商务T恤");
	}

	/** 价格面议的收藏用了有两个价的行：不留上一件划掉的原价 */
	@Test
	public void favouriteWithoutPriceInRecycledRowShowsNoOldPrice() throws Exception {
		loggedIn("demo001", "123456");
		// Id 1 is added before id 9, so 9 (negotiable price) becomes row 0 and 1 becomes row 1.
		call("product_shoucang.php", "id", "1", "type", "add");
		call("product_shoucang.php", "id", "9", "type", "add");
		ListView list = waitForList(openDirectly(ProductCollectActivity.class), R.id.gridview_productcollect, 2);
		// Row 1 is built first, with both prices showing, and is then reused for row 0.
		View row = list.getAdapter().getView(1, null, list); // 纯棉男士衬衫：￥99.00、原价￥159.00
		assertEquals(View.GONE, list.getAdapter().getView(0, row, list).findViewById(R.id.yuanjia).getVisibility());
	}

	/** 未登录：服务器答请用户先登录！，列表空着 */
	@Test
	public void productFavouritesNeedLogin() throws Exception {
		ProductCollectActivity fav = openDirectly(ProductCollectActivity.class);
		waitForToast("请用户先登录！");
		assertNull(((ListView) fav.findViewById(R.id.gridview_productcollect)).getAdapter());
		// The old toast is cleared so the next wait can only match the toast caused by the
		// pull-down.
		ShadowToast.reset();
		View refresh = fav.findViewById(R.id.refreshview);
		pullDown(refresh);
		waitForToast("请用户先登录！"); // 下拉又问了服务器
		waitForText(refresh, "下拉刷新"); // 服务器不肯也收回头部
	}

	// ---------------- 工具 ----------------

	private void waitForColumn(final ListView list, final String... first) throws Exception {
		// The check is polled until the columns equal `first` exactly, in the same order and with
		// the same count.
		waitUntil(Arrays.toString(first), new Callable<Boolean>() {
			public Boolean call() {
				return column(list).equals(Arrays.asList(first));
			}
		});
	}

	/** 第 pos 行显示的文字 */
	private String row(ListView list, int pos) {
		// A null convert view builds a fresh row, so rows scrolled off-screen can be read too.
		return texts(list.getAdapter().getView(pos, null, list));
	}

	/** 各行的第一行文字 */
	private List<String> column(ListView list) {
		List<String> l = new ArrayList<String>();
		// With no adapter yet, the loop adds nothing and returns an empty list rather than
		// failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			l.add(row(list, i).split("\n")[0]);
		}
		return l;
	}

	/** 评论第 pos 行亮着的星 */
	private int yellowStars(ListView list, int pos) {
		View v = list.getAdapter().getView(pos, null, list);
		int n = 0;
		for (int id : new int[] { R.id.xing1, R.id.xing2, R.id.xing3, R.id.xing4, R.id.xing5 }) {
			// A star counts when its drawable was created from `xing_yellow`; with five fixed ids
			// the result is from 0 to 5.
			if (shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.xing_yellow) {
				n++;
			}
		}
		return n;
	}
}
