/*
 * Robolectric tests for the shopping flow against the test mall server. They cover adding to the
 * cart with a spec and attributes, the cart's per-shop selection and totals, order confirmation
 * with courier choice and the Alipay path, addresses at checkout and in the address book, and the
 * order list with tabs, paging, refund, receipt and delete. The order detail screen is covered
 * too. Most tests log in as USER and seed data through addToCart, order, call or server.state.
 * They then drive the screens and check both the views and what the server stored. The helpers at
 * the end locate rows, grids and lit items, pick a region in the city picker, and verify the
 * pay-info signature with the key pair from MallState.
 */
package pts.LianShang.pyw2749;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.List;
import java.util.concurrent.Callable;

import mallserver.MallState;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import pts.LianShang.JobTestBase;
import pts.LianShang.widget.PullToRefreshView;

/**
 * 购买、购物车、确认订单（支付宝）、收货地址、我的订单、订单详情。
 */
public class OrderJobsTest extends JobTestBase {
	/**
	 * Account for every loggedIn call here, and the key for reading its cart, orders and addresses
	 * from server.state.
	 */
	private static final String USER = "demo001";

	// ---------------- 1. 购买 ----------------

	@Test
	public void addsProductWithSpecAndAttributesToCartFromHome() throws Exception {
		loggedIn(USER, "123456");
		final MainActivity main = startApp();
		// Waits until the home data has set tag_id on the activity image, which shows that the
		// product behind it has loaded.
		waitUntil("首页的活动商品", new Callable<Boolean>() {
			public Boolean call() {
				View v = main.findViewById(R.id.image_activity_1);
				return v != null && v.getTag(R.string.tag_id) != null;
			}
		});
		click(main.findViewById(R.id.image_activity_1));
		ProductDetailActivity detail = next(main, ProductDetailActivity.class);
		waitForText(content(detail), "纯棉男士衬衫");
		click(detail.findViewById(R.id.btn_prodetail_gouwuche));
		BuyActivity buy = next(detail, BuyActivity.class);
		assertEquals("加入购物车", text(buy, R.id.tv_buy_title));
		assertEquals("￥99.00", text(buy, R.id.price));
		clickRow(grid(buy, 0), 1); // XL码
		clickRow(grid(buy, 1), 1); // 蓝色
		clickRow(grid(buy, 2), 1); // 短袖
		// The base price is 99.00. Picking XL, blue and short sleeves raises it to 109.00, so
		// these picks add 10.00 in all.
		assertEquals("￥109.00", text(buy, R.id.price));
		click(buy.findViewById(R.id.car_add));
		click(buy.findViewById(R.id.car_add));
		click(buy.findViewById(R.id.car_lose));
		// Two adds and one subtract leave 2, since the quantity starts at 1: 1 + 2 - 1.
		assertEquals("2", text(buy, R.id.edit_buy_count));
		click(buy.findViewById(R.id.btn_buy_sure));
		Dialog ask = waitForDialog(R.id.button_y);
		assertEquals("添加成功是否进入购物车", ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
		// The item is already in the server cart while the dialog is still asking, before the user
		// answers.
		List<JSONObject> cart = server.state.cart(USER);
		assertEquals(1, cart.size());
		assertEquals("XL码", cart.get(0).getString("guige_name"));
		// Attributes are stored as name:value pairs joined by a space, with the spec kept apart in
		// guige_name.
		assertEquals("颜色:蓝色 袖长:短袖", cart.get(0).getString("buff"));
		assertEquals("2", cart.get(0).getString("num"));
		click(ask.findViewById(R.id.button_y));
		MemberShoppingCartActivity cartScreen = next(buy, MemberShoppingCartActivity.class);
		waitForText(content(cartScreen), "颜色:蓝色 袖长:短袖");
		assertTrue(texts(content(cartScreen)).contains("京城衬衫馆"));
	}

	/** 选了规格（第二项）：重画时规格网格亮着它，最后一组属性（袖长）仍亮着第一项 */
	@Test
	public void pickedSpecStaysLitOnRedraw() throws Exception {
		// No login is needed to reach the buy screen or to change the highlighted items.
		BuyActivity buy = buyScreen("1", R.id.btn_prodetail_goumai);
		clickRow(grid(buy, 0), 1); // XL码
		assertEquals(1, lit(grid(buy, 0)));
		// lit returns the index of the white item: 1 for the spec grid after the click, and 0 for
		// the sleeve grid, which was left alone.
		assertEquals(0, lit(grid(buy, 2)));
	}

	@Test
	public void buyAsksForLoginAndForAQuantity() throws Exception {
		BuyActivity buy = buyScreen("2", R.id.btn_prodetail_gouwuche);
		// Without a login, confirming shows a toast and starts the login screen.
		click(buy.findViewById(R.id.btn_buy_sure));
		assertEquals("请用户登录帐号！", ShadowToast.getTextOfLatestToast());
		assertEquals(ActivityLogin.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());

		loggedIn(USER, "123456");
		((EditText) buy.findViewById(R.id.edit_buy_count)).setText("");
		click(buy.findViewById(R.id.btn_buy_sure));
		assertEquals("请填写数量！", ShadowToast.getTextOfLatestToast());
		((EditText) buy.findViewById(R.id.edit_buy_count)).setText("2件");
		click(buy.findViewById(R.id.btn_buy_sure));
		assertEquals("请正确填写数量！", ShadowToast.getTextOfLatestToast());
		// None of the three rejected attempts reached the server cart.
		assertTrue(server.state.cart(USER).isEmpty());
	}

	// ---------------- 2. 购物车 ----------------

	@Test
	public void cartTotalsSelectionOfOneShopChangesQuantityDeletesAndSettles() throws Exception {
		loggedIn(USER, "123456");
		// Jacket and jeans come from one shop, and two T-shirts from another. The returned cart
		// ids are checked later in the confirm screen's id extra.
		String jacket = addToCart("4", 1), jeans = addToCart("5", 1);
		addToCart("3", 2);
		MemberShoppingCartActivity cart = openFromMember(startApp(), 0, MemberShoppingCartActivity.class).get();
		final ListView list = (ListView) cart.findViewById(R.id.listview_member_shopping_cart);
		waitForCount(list, 3);
		String shown = texts(list);
		// Rows are grouped under their shop heading, so rows 0 and 1 are the jacket and jeans and
		// row 2 is the T-shirt.
		assertTrue(shown, shown.indexOf("朝阳时装店") < shown.indexOf("男士夹克") && shown.indexOf("直筒牛仔裤") < shown.indexOf("京城衬衫馆"));
		click(cart.findViewById(R.id.btn_shopping_cart_pay));
		// With nothing selected, paying is refused with a toast.
		assertEquals("请选择产品！", ShadowToast.getTextOfLatestToast());

		click(row(list, 2).findViewById(R.id.btn_item_shopping_cart)); // T恤 2 件
		// Two T-shirts at 59.00 each give 118.00.
		assertEquals("￥118.00", text(cart, R.id.tv_shopping_cart_total));
		click(row(list, 0).findViewById(R.id.btn_item_shopping_cart)); // 别家的商品：T恤不再选中
		click(row(list, 1).findViewById(R.id.btn_item_shopping_cart));
		// Picking another shop's item cleared the T-shirt, so 388.00 is the jacket plus the jeans
		// alone.
		assertEquals("￥388.00", text(cart, R.id.tv_shopping_cart_total));
		assertEquals("商品总额:￥388.00", text(cart, R.id.tv_shopping_cart_proprice));

		click(row(list, 1).findViewById(R.id.tv_item_shopping_cart_number));
		Dialog number = waitForDialog(R.id.btn_modify_number_sure);
		click(number.findViewById(R.id.btn_modify_number_add));
		click(number.findViewById(R.id.btn_modify_number_sure));
		waitForToast("修改数量成功！");
		// Raising the jeans to 2 moves 388.00 to 537.00, so the jeans cost 149.00 each and the
		// jacket 239.00.
		assertEquals("￥537.00", text(cart, R.id.tv_shopping_cart_total));
		// Server cart index 1 is the jeans, the second item added.
		assertEquals("2", server.state.cart(USER).get(1).getString("num"));

		// Selecting the T-shirt moves the selection to its shop, so only the T-shirt is deleted.
		click(row(list, 2).findViewById(R.id.btn_item_shopping_cart));
		click(cart.findViewById(R.id.btn_shopping_cart_delete));
		waitForToast("删除成功！");
		waitForCount(list, 2);
		assertEquals(2, server.state.cart(USER).size());

		// The earlier selection was cleared by the T-shirt click, so both remaining rows are
		// selected again before paying.
		click(row(list, 0).findViewById(R.id.btn_item_shopping_cart));
		click(row(list, 1).findViewById(R.id.btn_item_shopping_cart));
		click(cart.findViewById(R.id.btn_shopping_cart_pay));
		OrderConfirmActivity confirm = next(cart, OrderConfirmActivity.class);
		// The confirm screen receives the selected cart ids joined by commas, in row order.
		assertEquals(jacket + "," + jeans, confirm.getIntent().getStringExtra("id"));
		waitForText(content(confirm), "直筒牛仔裤");
		assertEquals("537.00", text(confirm, R.id.tv_sureorder_total));
		assertEquals("运费:免邮费", text(confirm, R.id.tv_sureorder_freight));
		click(confirm.findViewById(R.id.btn_sureorder_submit)); // 朝阳时装店不收支付宝
		waitForToast("订单已提交，请等待商家与您联系！");
		// A successful submit finishes both the confirm screen and the cart screen under it.
		assertTrue(confirm.isFinishing());
		assertTrue(cart.isFinishing());
		JSONObject order = server.state.orders(USER).get(0);
		assertEquals("537.00", order.getString("price"));
		assertEquals(2, order.getJSONArray("items").length());
	}

	// ---------------- 3. 确认订单、支付宝 ----------------

	@Test
	public void buysNowChoosesCourierAndAlipayStandInLeavesOrderUnpaid() throws Exception {
		loggedIn(USER, "123456");
		BuyActivity buy = buyScreen("2", R.id.btn_prodetail_goumai); // 休闲西裤，运费10元，京城衬衫馆收支付宝
		assertEquals("立即购买", text(buy, R.id.tv_buy_title));
		((EditText) buy.findViewById(R.id.edit_buy_count)).setText("3");
		click(buy.findViewById(R.id.btn_buy_sure));
		OrderConfirmActivity confirm = waitForNext(buy, OrderConfirmActivity.class);
		waitForText(content(confirm), "休闲西裤");
		assertEquals("张三,13800138000\n北京北京市东城区东直门内大街10号", text(confirm, R.id.tv_sureorder_nametel));
		assertEquals("商品总额:￥387.00", text(confirm, R.id.tv_sureorder_proprice));
		assertEquals("运费:￥10.00", text(confirm, R.id.tv_sureorder_freight));
		assertEquals("397.00", text(confirm, R.id.tv_sureorder_total));

		click(confirm.findViewById(R.id.btn_post_list));
		// Row 1 of the courier dialog raises the freight to 20.00, so the total becomes 407.00,
		// matching the "post" of 20.00 stored below.
		clickRow((AdapterView<?>) waitForDialog(R.id.comm_normal_listview).findViewById(R.id.comm_normal_listview), 1); // 顺丰速运
		assertEquals("407.00", text(confirm, R.id.tv_sureorder_total));

		// The log is cleared so the payInfo entry read below can only come from this submit.
		ShadowLog.clear();
		click(confirm.findViewById(R.id.btn_sureorder_submit));
		// Payment does not complete here, so the stored order keeps status 0 (unpaid) while both
		// screens still finish.
		waitForToast("支付未完成");
		assertTrue(confirm.isFinishing());
		assertTrue(buy.isFinishing());
		JSONObject order = server.state.orders(USER).get(0);
		assertEquals(0, order.getInt("sid"));
		assertEquals("387.00", order.getString("price"));
		assertEquals("20.00", order.getString("post"));
		String payInfo = ShadowLog.getLogsForTag("payInfo").get(0).msg;
		// The pay string carries the server order id, the shop as subject, the product as body and
		// the total including the courier fee.
		assertTrue(payInfo, payInfo.contains("&out_trade_no=\"" + order.getString("id") + "\"&subject=\"京城衬衫馆\"&body=\"休闲西裤\"&total_fee=\"407.00\""));
		assertSignedWithServerKey(payInfo);

		// The app is reopened to check the order in the list, where an unpaid order offers 付款.
		MyOrderActivity orders = openFromMember(startApp(), 1, MyOrderActivity.class).get();
		ListView list = (ListView) orders.findViewById(R.id.list_view);
		waitForCount(list, 1);
		assertEquals("订单号:" + order.getString("id"), text(row(list, 0), R.id.tv_item_myorder_ordernum));
		assertEquals("未付款", text(row(list, 0), R.id.tv_item_myorder_state));
		assertEquals("付款", text(row(list, 0), R.id.btn_item_myorder_do));
	}

	/** 支付宝按服务器答复的订单金额收款，不按界面上的总价（这里由 Intent 带来的 hprice 算出） */
	@Test
	public void alipayChargesServerOrderPriceNotScreenTotal() throws Exception {
		loggedIn(USER, "123456");
		// With hprice 1.00 the screen shows 11.00 (1.00 plus 10.00 freight). The charge is still
		// 139.00, which is 129.00 plus 10.00 freight.
		OrderConfirmActivity confirm = openDirectly(OrderConfirmActivity.class, "id", addToCart("2", 1), "hprice", "1.00");
		waitForText(content(confirm), "休闲西裤");
		assertEquals("11.00", text(confirm, R.id.tv_sureorder_total));
		ShadowLog.clear();
		click(confirm.findViewById(R.id.btn_sureorder_submit));
		waitForToast("支付未完成");
		String payInfo = ShadowLog.getLogsForTag("payInfo").get(0).msg;
		assertTrue(payInfo, payInfo.contains("&total_fee=\"139.00\""));
		assertSignedWithServerKey(payInfo);
	}

	@Test
	public void priceOnRequestOrderIsNotPaidWithAlipay() throws Exception {
		loggedIn(USER, "123456");
		OrderConfirmActivity confirm = openDirectly(OrderConfirmActivity.class, "id", addToCart("9", 1)); // 定制笔记本电脑：价格面议，天河数码城收支付宝
		waitForText(content(confirm), "定制笔记本电脑");
		assertEquals("商品总额:价格面议", text(confirm, R.id.tv_sureorder_proprice));
		// For a price-on-request product, the total's currency icon is hidden.
		assertEquals(View.GONE, confirm.findViewById(R.id.total_icon).getVisibility());
		ShadowLog.clear();
		click(confirm.findViewById(R.id.btn_sureorder_submit));
		waitForToast("价格面议的产品不支持支付宝支付\n订单已提交，请等待商家与您联系！");
		assertTrue(confirm.isFinishing());
		// No payInfo is logged because payment is skipped, yet the order is still stored.
		assertTrue(ShadowLog.getLogsForTag("payInfo").isEmpty());
		assertEquals(1, server.state.orders(USER).size());
	}

	// ---------------- 4. 下单时的收货地址 ----------------

	@Test
	public void addsFirstAddressAtCheckoutWithRegionPicker() throws Exception {
		loggedIn(USER, "123456");
		// Deletes the seeded address so that the confirm screen finds none and asks for one.
		call("address_del.php", "id", server.state.addresses(USER).get(0).getString("id"));
		OrderConfirmActivity confirm = openDirectly(OrderConfirmActivity.class, "id", addToCart("4", 1));
		waitForText(content(confirm), "男士夹克");
		assertEquals("请添加收货地址", text(confirm, R.id.tv_sureorder_nametel));
		click(confirm.findViewById(R.id.relative_sureorder_3));
		MemberSureOrderAddressAddActivity add = next(confirm, MemberSureOrderAddressAddActivity.class);
		click(add.findViewById(R.id.btn_logistic_edit_sure));
		// The form checks the name first, then the region, then the postcode format.
		assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
		setText(add, R.id.edit_logistic_edit_receive, "李四");
		setText(add, R.id.edit_logistic_edit_tel, "13912345678");
		setText(add, R.id.edit_logistic_edit_address, "科技园1号");
		// A five-digit postcode, which fails the format check once the region is set.
		setText(add, R.id.edit_logistic_edit_postal, "51805");
		click(add.findViewById(R.id.btn_logistic_edit_sure));
		assertEquals("请选择区域！", ShadowToast.getTextOfLatestToast());

		pickRegion(add, 1, 3, 4, "广东省深圳市南山区");
		assertEquals("广东省深圳市南山区", text(add, R.id.tv_logistic_edit_area));
		click(add.findViewById(R.id.btn_logistic_edit_sure));
		assertEquals("请输入格式正确的邮编！", ShadowToast.getTextOfLatestToast());
		setText(add, R.id.edit_logistic_edit_postal, "518057");
		click(add.findViewById(R.id.btn_logistic_edit_sure));
		waitForToast("添加地址成功！");
		// returnResult delivers the add screen's result to the confirm screen, which then shows
		// the new address.
		returnResult(confirm, add);
		waitForText(content(confirm), "李四,13912345678\n广东省深圳市南山区科技园1号");
		JSONObject a = server.state.addresses(USER).get(0);
		// Province, city and district are stored as nested codes 2, 202 and 20201, each extending
		// the one before, with the postcode last.
		assertEquals("2/202/20201/518057", a.get("sheng") + "/" + a.get("city") + "/" + a.get("quyu") + "/" + a.get("code"));
	}

	@Test
	public void choosesOneOfSeveralAddressesForTheOrder() throws Exception {
		loggedIn(USER, "123456");
		// Seeds a second address through the server with the codes 3, 302 and 30201.
		call("address_add.php", "name", "李四", "tel", "13912345678", "sheng", "3", "city", "302", "quyu", "30201", "address", "中山西路2号", "code", "315000");
		OrderConfirmActivity confirm = openDirectly(OrderConfirmActivity.class, "id", addToCart("4", 1));
		waitForText(content(confirm), "张三,13800138000");
		click(confirm.findViewById(R.id.relative_sureorder_3));
		MemberSureOrderAddressSelectActivity select = next(confirm, MemberSureOrderAddressSelectActivity.class);
		ListView list = (ListView) select.findViewById(R.id.listview_logistics_manager);
		waitForCount(list, 2);
		// Row 1 is the seeded address. Choosing it and returning its result changes the order's
		// recipient.
		clickRow(list, 1);
		returnResult(confirm, select);
		assertEquals("李四,13912345678\n浙江省宁波市海曙区中山西路2号", text(confirm, R.id.tv_sureorder_nametel));
		click(confirm.findViewById(R.id.btn_sureorder_submit));
		waitForToast("订单已提交，请等待商家与您联系！");
		assertEquals("李四", server.state.orders(USER).get(0).getString("contact"));
	}

	// ---------------- 5. 收货地址管理 ----------------

	@Test
	public void addressBookListsAddsEditsAndDeletes() throws Exception {
		loggedIn(USER, "123456");
		call("address_add.php", "name", "李四", "tel", "13912345678", "sheng", "3", "city", "302", "quyu", "30201", "address", "中山西路2号", "code", "315000");
		// The controller is kept so the manager can be paused and resumed around the child
		// screens. The list shows their changes after each resume.
		ActivityController<LogisticManagerActivity> book = openFromMember(startApp(), 4, LogisticManagerActivity.class);
		LogisticManagerActivity manager = book.get();
		ListView list = (ListView) manager.findViewById(R.id.listview_logistics_manager);
		waitForCount(list, 2);
		// List rows join name and phone with a full-width comma, unlike the ASCII comma on the
		// confirm screen.
		assertTrue(texts(list).contains("张三，13800138000\n北京北京市东城区东直门内大街10号\n"));
		click(manager.findViewById(R.id.btn_logistics_manager_delete));
		assertEquals("请选择要删除的地址!", ShadowToast.getTextOfLatestToast());

		click(manager.findViewById(R.id.btn_logistics_manager_new));
		book.pause();
		LogisticAddActivity add = next(manager, LogisticAddActivity.class);
		setText(add, R.id.edit_logistic_edit_receive, "王五");
		// A seven-digit phone, rejected after all the other fields pass.
		setText(add, R.id.edit_logistic_edit_tel, "1391234");
		// The ampersand checks that the address survives the round trip to the server.
		setText(add, R.id.edit_logistic_edit_address, "文三路1号A&B座");
		setText(add, R.id.edit_logistic_edit_postal, "310012");
		pickRegion(add, 2, 3, 4, "浙江省杭州市西湖区");
		click(add.findViewById(R.id.btn_logistic_edit_sure));
		assertEquals("请输入格式正确的手机号！", ShadowToast.getTextOfLatestToast());
		setText(add, R.id.edit_logistic_edit_tel, "13712345678");
		click(add.findViewById(R.id.btn_logistic_edit_sure));
		waitForToast("添加地址成功！");
		// The add screen is finished by hand, and resuming the manager then shows three rows.
		add.finish();
		book.resume();
		waitForCount(list, 3);
		assertTrue(texts(list).contains("王五，13712345678\n浙江省杭州市西湖区文三路1号A&B座\n"));

		// Tapping a row opens the same form in edit mode, filled from that address.
		clickRow(list, 0);
		book.pause();
		LogisticAddActivity edit = next(manager, LogisticAddActivity.class);
		waitForText(content(edit), "东直门内大街10号");
		assertEquals("张三", text(edit, R.id.edit_logistic_edit_receive));
		assertEquals("北京北京市东城区", text(edit, R.id.tv_logistic_edit_area));
		assertEquals("100007", text(edit, R.id.edit_logistic_edit_postal));
		setText(edit, R.id.edit_logistic_edit_address, "东直门内大街12号");
		click(edit.findViewById(R.id.btn_logistic_edit_sure));
		waitForToast("修改地址成功！");
		JSONObject a = server.state.addresses(USER).get(0);
		assertEquals("1/101/10101/东直门内大街12号", a.get("sheng") + "/" + a.get("city") + "/" + a.get("quyu") + "/" + a.get("address"));
		edit.finish();
		book.resume();
		waitForText(list, "北京北京市东城区东直门内大街12号");

		// Ticks the delete box of row 1, the seeded address, before deleting.
		click(row(list, 1).findViewById(R.id.btn_item_logistic_isdelete));
		click(manager.findViewById(R.id.btn_logistics_manager_delete));
		waitForToast("删除地址成功！");
		waitForCount(list, 2);
		assertFalse(texts(list).contains("李四"));
		assertEquals(2, server.state.addresses(USER).size());
		click(manager.findViewById(R.id.btn_logistics_manager_delete)); // 删过的那行不再算选中
		assertEquals("请选择要删除的地址!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount());
	}

	// ---------------- 6. 我的订单 ----------------

	@Test
	public void myOrdersTabsPagingRefundReceiptAndDelete() throws Exception {
		loggedIn(USER, "123456");
		// Six orders with these statuses give three with status 0, one each with 1, 4 and 2, and
		// list newest first.
		String[] ids = new String[6];
		int[] status = { 0, 1, 4, 2, 0, 0 };
		for (int i = 0; i < ids.length; i++) {
			ids[i] = order(addToCart("5", 1));
			server.state.setOrderStatus(ids[i], status[i]);
		}
		MyOrderActivity orders = openFromMember(startApp(), 1, MyOrderActivity.class).get();
		ListView list = (ListView) orders.findViewById(R.id.list_view);
		waitForCount(list, 4); // 每页4张，新的在前
		assertTrue(texts(row(list, 0)).contains("订单号:" + ids[5]));
		// Calls the footer callback directly instead of making a pull gesture, which loads the
		// last two orders.
		orders.onFooterRefresh((PullToRefreshView) orders.findViewById(R.id.refreshview));
		waitForCount(list, 6);

		// This tab lists the three orders with status 0.
		click(orders.findViewById(R.id.btn_myorder_2));
		waitForCount(list, 3);
		// This tab lists the one order with status 2, whose button offers 评价.
		click(orders.findViewById(R.id.btn_myorder_5));
		waitForCount(list, 1);
		assertEquals("评价", text(row(list, 0), R.id.btn_item_myorder_do));

		// This tab lists the order with status 1, which offers a refund.
		click(orders.findViewById(R.id.btn_myorder_3));
		waitForText(list, "已付款");
		assertEquals("退款", text(row(list, 0), R.id.btn_item_myorder_do));
		click(row(list, 0).findViewById(R.id.btn_item_myorder_do));
		Dialog refund = waitForDialog(R.id.dialog_message);
		click(refund.findViewById(R.id.button_y));
		// An empty reason is refused before any request is sent.
		assertEquals("请输入退款理由", ShadowToast.getTextOfLatestToast());
		((EditText) refund.findViewById(R.id.dialog_message)).setText("尺码不合适&换货");
		click(refund.findViewById(R.id.button_y));
		waitForToast("退款成功！");
		waitForText(list, "已申请");
		assertTrue(texts(list).contains("退款申请中"));
		// Server index 1 is ids[1], the status-1 order. The refund sets its sid to 7 and stores
		// the reason with its ampersand intact.
		assertEquals("7 尺码不合适&换货", server.state.orders(USER).get(1).get("sid") + " " + server.state.orders(USER).get(1).get("refund"));

		click(orders.findViewById(R.id.btn_myorder_4));
		waitForText(list, "已发货");
		assertEquals("确认收货", text(row(list, 0), R.id.btn_item_myorder_do));
		click(row(list, 0).findViewById(R.id.btn_item_myorder_do));
		waitForToast("成功确认收货!");
		// Confirming receipt sets status 2, so the order leaves the shipped tab and the tab
		// empties.
		waitForCount(list, 0);
		assertEquals(2, server.state.orders(USER).get(2).getInt("sid"));

		click(orders.findViewById(R.id.btn_myorder_1));
		waitForCount(list, 4);
		click(orders.findViewById(R.id.image_class));
		assertEquals("请选择订单", ShadowToast.getTextOfLatestToast());
		row(list, 0).findViewById(R.id.chekcbox).performClick(); // 勾选框没有点击监听，performClick 返回 false
		row(list, 1).findViewById(R.id.chekcbox).performClick();
		// The ticked rows 0 and 1 are ids[5] and ids[4]; deleting them leaves four on the server.
		click(orders.findViewById(R.id.image_class));
		waitForToast("删除成功");
		waitForCount(list, 2);
		assertEquals(4, server.state.orders(USER).size());
		assertFalse(texts(list).contains("订单号:" + ids[5] + "\n"));
		click(orders.findViewById(R.id.btn_myorder_1));
		// Reloading the all tab shows the four remaining orders as a fresh first page.
		waitForText(list, "订单号:" + ids[1]);
		assertEquals(4, list.getAdapter().getCount());
	}

	/** 加载了第二页后申请退款：从第一页重新列出；删去勾选的两张后上拉，下一页接在列表后面 */
	@Test
	public void myOrdersRefundAfterPagingAndLoadMoreAfterDelete() throws Exception {
		loggedIn(USER, "123456");
		String[] ids = new String[10];
		// Ten paid orders, so refunds are offered on every row.
		for (int i = 0; i < ids.length; i++) {
			ids[i] = order(addToCart("5", 1));
			server.state.setOrderStatus(ids[i], 1);
		}
		MyOrderActivity orders = openFromMember(startApp(), 1, MyOrderActivity.class).get();
		PullToRefreshView refresh = (PullToRefreshView) orders.findViewById(R.id.refreshview);
		ListView list = waitForCount((ListView) orders.findViewById(R.id.list_view), 4);
		orders.onFooterRefresh(refresh);
		waitForCount(list, 8);
		click(row(list, 0).findViewById(R.id.btn_item_myorder_do));
		Dialog refund = waitForDialog(R.id.dialog_message);
		((EditText) refund.findViewById(R.id.dialog_message)).setText("尺码不合适");
		click(refund.findViewById(R.id.button_y));
		waitForText(list, "已申请");
		// After the refund the list reloads from page one, so the eight loaded rows drop back to
		// four, newest first.
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(texts(row(list, 0)).contains("订单号:" + ids[9]));

		row(list, 0).findViewById(R.id.chekcbox).performClick();
		row(list, 1).findViewById(R.id.chekcbox).performClick();
		click(orders.findViewById(R.id.image_class));
		waitForToast("删除成功");
		waitForCount(list, 2);
		// After the delete, the next page is appended after the two remaining rows.
		orders.onFooterRefresh(refresh);
		waitForCount(list, 6);
		// Row 5 is built through the adapter because row only reaches children that are on screen.
		// It holds the oldest order, ids[0].
		assertTrue(texts(list.getAdapter().getView(5, null, list)).contains("订单号:" + ids[0]));
	}

	// ---------------- 7. 订单详情 ----------------

	@Test
	public void orderDetailShowsOrderAndPaysUnpaidAlipayOrder() throws Exception {
		loggedIn(USER, "123456");
		String unpaid = order(addToCart("2", 1)); // 京城衬衫馆收支付宝，运费10元
		MyOrderActivity orders = openFromMember(startApp(), 1, MyOrderActivity.class).get();
		ListView list = (ListView) orders.findViewById(R.id.list_view);
		waitForCount(list, 1);
		click(row(list, 0).findViewById(R.id.btn_item_myorder_do)); // 付款
		OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
		waitForText(content(detail), "休闲西裤");
		assertEquals("张三,13800138000\n北京北京市东城区东直门内大街10号,100007", text(detail, R.id.tv_order_detail_nametel));
		assertEquals("未付款", text(detail, R.id.tv_order_detail_status));
		assertEquals("京城衬衫馆", text(detail, R.id.tv_order_detail_shop));
		assertEquals("订单编号:" + unpaid, text(detail, R.id.tv_order_detail_ordernum));
		assertEquals("订单时间:" + server.state.orders(USER).get(0).getString("time"), text(detail, R.id.tv_order_detail_ordertime));
		assertEquals("支付类型:支付宝", text(detail, R.id.tv_order_detail_paytype));
		assertEquals("运费:10.00元", text(detail, R.id.tv_order_detail_pay_1));
		// 129.00 for one pair of trousers plus 10.00 freight gives 139.00.
		assertEquals("￥139.00", text(detail, R.id.tv_order_detail_pay_2));
		assertTrue(texts(detail.findViewById(R.id.pdcdetail_list)).contains("数量:1\n￥129.00"));
		ShadowLog.clear();
		// Paying from the detail screen finishes both it and the order list, and the order stays
		// unpaid with status 0.
		click(detail.findViewById(R.id.btn_order_detail_pay));
		waitForToast("支付未完成");
		assertTrue(detail.isFinishing());
		assertTrue(orders.isFinishing());
		String payInfo = ShadowLog.getLogsForTag("payInfo").get(0).msg;
		assertTrue(payInfo, payInfo.contains("&total_fee=\"139.00\""));
		assertSignedWithServerKey(payInfo);
		assertEquals(0, server.state.orders(USER).get(0).getInt("sid"));
	}

	@Test
	public void finishedOrderOpensCommentAndCashOrderCannotBePaidWithAlipay() throws Exception {
		loggedIn(USER, "123456");
		String cash = order(addToCart("4", 1)); // 朝阳时装店不收支付宝
		// Two dresses, marked status 2 (finished) directly on the server.
		String done = order(addToCart("6", 2));
		server.state.setOrderStatus(done, 2);
		OrderDetailActivity detail = openDirectly(OrderDetailActivity.class, "id", done);
		ListView items = (ListView) detail.findViewById(R.id.pdcdetail_list);
		waitForText(content(detail), "碎花连衣裙");
		assertEquals("已完成", text(detail, R.id.tv_order_detail_status));
		// A finished order hides the pay button, and its item row offers 评价 instead.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_order_detail_pay).getVisibility());
		assertEquals("评价", text(row(items, 0), R.id.btn_item_shopping_cart));
		click(row(items, 0).findViewById(R.id.btn_item_shopping_cart));
		Intent comment = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommentWriteActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(done, comment.getStringExtra("orderId"));
		// The comment screen gets the order id and the item id that the server stored for that
		// order line.
		assertEquals(server.state.orders(USER).get(1).getJSONArray("items").getJSONObject(0).getString("id"), comment.getStringExtra("id"));

		OrderDetailActivity cashDetail = openDirectly(OrderDetailActivity.class, "id", cash);
		waitForText(content(cashDetail), "男士夹克");
		assertEquals("支付类型:现金支付", text(cashDetail, R.id.tv_order_detail_paytype));
		// A cash order is refused for Alipay with a toast, and the detail screen stays open.
		click(cashDetail.findViewById(R.id.btn_order_detail_pay));
		assertEquals("该商家不支持支付宝支付！", ShadowToast.getTextOfLatestToast());
		assertFalse(cashDetail.isFinishing());
	}

	// ---------------- 工具 ----------------

	private View content(Activity a) {
		// The root view of the activity's content, used to search all of its texts.
		return a.findViewById(android.R.id.content);
	}

	private void setText(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** 商品详情页（已另测从首页打开）上点购买按钮打开的购买页 */
	private BuyActivity buyScreen(String pid, int button) throws Exception {
		// productDetail comes from JobTestBase; the button id chooses between add-to-cart and
		// buy-now.
		ProductDetailActivity detail = productDetail(pid);
		click(detail.findViewById(button));
		return next(detail, BuyActivity.class);
	}

	/** 在地址表单上点所在地区，在省市区列表里依次点这几项后确定 */
	private void pickRegion(Activity form, int province, int city, int district, String shown) throws Exception {
		// The same list is refilled at each level, so one row index is clicked per level. shown is
		// the combined area text, checked before confirming.
		click(form.findViewById(R.id.tv_logistic_edit_area));
		LogisticCitySelectActivity picker = next(form, LogisticCitySelectActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.listview_citylist);
		// Waits for the first level of the region list to load before clicking into it.
		waitForCount(list, 3);
		clickRow(list, province);
		clickRow(list, city);
		clickRow(list, district);
		waitForText(content(picker), shown);
		click(picker.findViewById(R.id.btn_logistics_cityselect_sure));
		// Passes the picker's result back to the form, which fills its area field.
		returnResult(form, picker);
	}

	/** 列表第 i 行的视图 */
	private View row(ListView list, int i) {
		// Idles first so pending loads and layout are applied. The child index is offset by the
		// first visible position, and assertNotNull fails the test when that row is off screen.
		idle();
		View v = list.getChildAt(i - list.getFirstVisiblePosition());
		assertNotNull("列表第" + i + "行", v);
		return v;
	}

	/** 购买页第 i 组规格或属性的网格 */
	private AdapterView<?> grid(BuyActivity buy, int i) {
		ViewGroup content = (ViewGroup) buy.findViewById(R.id.linear_buy_content);
		// The grids start at child 2 of the content layout, one child per spec or attribute group,
		// in screen order.
		return (AdapterView<?>) content.getChildAt(2 + i).findViewById(R.id.guige_gridview);
	}

	/** 网格重画时亮着（白字）的项 */
	private int lit(AdapterView<?> grid) {
		// Builds each item's view fresh through the adapter and returns the first whose text is
		// white, or -1 if none is.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView tv = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.guige_item);
			if (tv.getCurrentTextColor() == grid.getResources().getColor(R.color.white)) {
				return i;
			}
		}
		return -1;
	}

	/** 支付宝订单信息的签名能用服务器私钥对应的公钥验过 */
	private void assertSignedWithServerKey(String payInfo) throws Exception {
		// Finds the sign field, skips its 7-character prefix &sign=", reads up to the closing
		// quote and URL-decodes the value.
		int at = payInfo.indexOf("&sign=\"");
		String sign = URLDecoder.decode(payInfo.substring(at + 7, payInfo.indexOf('"', at + 7)), "UTF-8");
		// Rebuilds the private key from its Base64 PKCS#8 form, then derives the public key from
		// its modulus and public exponent.
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(MallState.alipayPrivateKey(), Base64.DEFAULT)));
		Signature s = Signature.getInstance("SHA1WithRSA");
		s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
		// The signed content is everything before &sign, checked with SHA1withRSA.
		s.update(payInfo.substring(0, at).getBytes("UTF-8"));
		assertTrue("签名", s.verify(Base64.decode(sign, Base64.DEFAULT)));
	}
}
