/*
 * Tests the cart adapter's selection rules with an activity that is created but never resumed. The
 * cart holds four items across two shops, with the last item marked removed. Each row is built
 * directly with getView, and its select button is clicked. The test then checks the total label
 * and each item's isSelect flag.
 */
package pts.LianShang.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pts.LianShang.data.ShoppingCartListItemBean;
import pts.LianShang.pyw2749.MemberShoppingCartActivity;
import pts.LianShang.pyw2749.R;

/**
 * 购物车的选择规则：只能选同一商家的商品，已下架的不能选；合计按所选的 单价×数量。
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartListAdapterTest {
	private MemberShoppingCartActivity cart;
	private ShoppingCartListAdapter adapter;
	private List<View> rows = new ArrayList<View>();

	@Before
	public void cartWithTwoShops() {
		cart = Robolectric.buildActivity(MemberShoppingCartActivity.class).create().get(); // 不 resume：不向服务器取购物车
		List<ShoppingCartListItemBean> items = new ArrayList<ShoppingCartListItemBean>();
		items.add(item("京城衬衫馆", "99.00", "1", "0"));
		items.add(item("京城衬衫馆", "59.00", "2", "0"));
		items.add(item("朝阳时装店", "239.00", "1", "0"));
		// del "1" marks this row, index 3, as removed.
		items.add(item("朝阳时装店", "149.00", "1", "1"));
		adapter = new ShoppingCartListAdapter(cart, items, cart);
		for (int i = 0; i < items.size(); i++) {
			// A FrameLayout parent gives the inflated rows layout params. The rows are never
			// attached to a window.
			rows.add(adapter.getView(i, null, new FrameLayout(cart)));
		}
	}

	@Test
	public void selectingAnItemUnselectsOtherShopsAndTotalsFollowTheSelection() {
		tap(0);
		tap(1);
		// 99.00 × 1 + 59.00 × 2 = 217.00, the sum of price × quantity over both selected rows.
		assertEquals("￥217.00", total());
		assertEquals("商品总额:￥217.00", ((TextView) cart.findViewById(R.id.tv_shopping_cart_proprice)).getText().toString());
		// Selecting a row from the other shop clears both earlier selections, so only row 2 is
		// left.
		tap(2);
		assertEquals("false false true false", selection());
		assertEquals("￥239.00", total());
		tap(2);
		// Tapping a selected row again deselects it. An empty selection shows "￥0" with no
		// decimals.
		assertEquals("￥0", total());
	}

	@Test
	public void removedItemCannotBeSelected() {
		tap(2);
		// A tap on the removed row shows the toast and changes nothing. Row 2 stays the only
		// selection, and its total is unchanged.
		tap(3);
		assertEquals("该产品已下架", ShadowToast.getTextOfLatestToast());
		assertEquals("false false true false", selection());
		assertEquals("￥239.00", total());
	}

	private ShoppingCartListItemBean item(String shop, String price, String num, String del) {
		ShoppingCartListItemBean b = new ShoppingCartListItemBean();
		b.setPartner(shop);
		b.setPrice(price);
		b.setNum(num);
		b.setDel(del);
		b.setName("商品");
		b.setGuige("");
		b.setYanse("");
		return b;
	}

	/** 点第 i 行的选择按钮 */
	private void tap(int i) {
		assertTrue(rows.get(i).findViewById(R.id.btn_item_shopping_cart).performClick());
		// Main-looper messages that the click posted are run before the labels are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String total() {
		return ((TextView) cart.findViewById(R.id.tv_shopping_cart_total)).getText().toString();
	}

	private String selection() {
		StringBuilder sb = new StringBuilder();
		for (ShoppingCartListItemBean b : adapter.getListContent()) {
			// Flags are joined with spaces, one per item in adapter order, for example "false
			// false true false".
			sb.append(sb.length() > 0 ? " " : "").append(b.isSelect());
		}
		return sb.toString();
	}
}
