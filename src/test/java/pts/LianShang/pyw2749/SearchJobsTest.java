/*
 * Robolectric tests of SearchActivity reached from the home search box, a product list, the shop
 * tab and the news screen, and also opened directly with a `type` extra. The `search` helper types
 * a keyword, presses search and polls until the result list has the expected adapter class with
 * exactly n rows. That way each check also confirms which kind of result the active tab produced.
 * `searchFrom` asserts that the tab row is hidden for every entry other than the home box.
 */
package pts.LianShang.pyw2749;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import pts.LianShang.JobTestBase;
import pts.LianShang.adapter.NewsTypeListSecAdapter;
import pts.LianShang.adapter.ProductListAdapter;
import pts.LianShang.adapter.ShopListAdapter;

/**
 * 搜索商品、商家和资讯（issue 14）：从各个入口打开 SearchActivity
 */
public class SearchJobsTest extends JobTestBase {

	/** 首页的搜索框：三个标签都在，先搜商品；各标签的结果打开它的商品、商家、文章 */
	@Test
	public void homeSearchFindsProductsShopsAndNewsAndOpensThem() throws Exception {
		MainActivity main = startApp();
		click(main.findViewById(R.id.btn_home_search));
		SearchActivity search = next(main, SearchActivity.class);
		// Only the home entry shows the row of tabs.
		assertEquals(View.VISIBLE, search.findViewById(R.id.linear_btns).getVisibility());

		ListView list = search(search, "男士", ProductListAdapter.class, 2);
		assertEquals("[男士夹克, 纯棉男士衬衫]", titles(list, R.id.tv_item_product_list_title));
		clickRow(list, 1);
		assertEquals("1", next(search, ProductDetailActivity.class).getIntent().getStringExtra("id"));
		// Switching tabs without searching keeps the product results, so clicks still open
		// products.
		click(search.findViewById(R.id.btn_search_2)); // 换了标签还没搜：点的仍是列着的商品
		clickRow(list, 1);
		assertEquals("1", next(search, ProductDetailActivity.class).getIntent().getStringExtra("id"));

		click(search.findViewById(R.id.btn_search_2));
		list = search(search, "店", ShopListAdapter.class, 2);
		assertEquals("[朝阳时装店, 上城食品店]", titles(list, R.id.tv_item_shop_title));
		clickRow(list, 0);
		assertEquals("2", next(search, ShopDetailActivity.class).getIntent().getStringExtra("id"));

		click(search.findViewById(R.id.btn_search_3));
		list = search(search, "春季", NewsTypeListSecAdapter.class, 2);
		assertEquals("[春季衬衫搭配指南, 春季服装满减活动]", titles(list, R.id.tv_item_news_typelist_sec_1));
		clickRow(list, 0);
		NewsDetailActivity article = next(search, NewsDetailActivity.class);
		waitForText(article.findViewById(R.id.tv_news_detail_newstitle), "春季衬衫搭配指南");
	}

	/** 商品列表的搜索：没有标签，只搜这个分类里的商品 */
	@Test
	public void productListSearchKeepsToItsCategory() throws Exception {
		MainActivity main = startApp();
		click(main.findViewById(R.id.btn_main_a2));
		// Row 2 of the top-level categories is 食品.
		clickRow(waitForList(main, R.id.listview_type, 4), 2); // 食品
		ProductListActivity products = next(main, ProductListActivity.class);
		waitForList(products, R.id.listview_product_list, 2);
		SearchActivity search = searchFrom(products);

		// “机”也在手机、耳机的名字里，它们不在食品类
		ListView list = search(search, "机", ProductListAdapter.class, 1);
		// Exactly one row means the search stayed within the opened category.
		assertEquals("[东北有机大米]", titles(list, R.id.tv_item_product_list_title));
	}

	/** 商家页的搜索：没有标签，搜商家；没有结果时清空列表 */
	@Test
	public void shopTabSearchFindsShops() throws Exception {
		MainActivity main = startApp();
		click(main.findViewById(R.id.btn_main_a3));
		SearchActivity search = searchFrom(main);

		ListView list = search(search, "店", ShopListAdapter.class, 2);
		assertEquals("[朝阳时装店, 上城食品店]", titles(list, R.id.tv_item_shop_title));
		// A search with no result must leave an empty adapter of the shop type, so the earlier
		// rows are gone.
		search(search, "眼镜", ShopListAdapter.class, 0);
	}

	/** 资讯页的搜索：没有标签，搜资讯 */
	@Test
	public void newsScreenSearchFindsArticles() throws Exception {
		MainActivity main = startApp();
		View more = main.findViewById(R.id.home_btn_4);
		waitForText(more, "更多资讯");
		click(more);
		NewsTypeListFirActivity types = next(main, NewsTypeListFirActivity.class);
		waitForList(types, R.id.listview_news_typelist_fir, 3); // 类别取完（否则它的线程会在下个测试里回来）
		SearchActivity search = searchFrom(types);

		ListView list = search(search, "春季", NewsTypeListSecAdapter.class, 2);
		assertEquals("[春季衬衫搭配指南, 春季服装满减活动]", titles(list, R.id.tv_item_news_typelist_sec_1));
	}

	/** 关键字为空提示输入；商品、资讯搜不到时提示没有符合条件的，上次的结果不再列出 */
	@Test
	public void emptyKeywordAndNoResultAreToasted() throws Exception {
		SearchActivity search = open(SearchActivity.TYPE_SEARCH_ALL);
		type(search, R.id.edit_search, "");
		click(search.findViewById(R.id.btn_search));
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		// An empty keyword only toasts; no result adapter is ever set.
		assertNull(((ListView) search.findViewById(R.id.listview_search_result)).getAdapter());

		search(search, "男士", ProductListAdapter.class, 2);
		// After a two-row search, the zero-row search must replace the earlier results.
		search(search, "眼镜", ProductListAdapter.class, 0);
		waitForToast("没有搜索到符合条件的商品");

		search = open(SearchActivity.TYPE_SEARCH_NEWS);
		search(search, "春季", NewsTypeListSecAdapter.class, 2);
		// Clearing the toast makes sure the later wait matches the news search's own no-result
		// toast, which uses the same wording as for products.
		ShadowToast.reset();
		search(search, "眼镜", NewsTypeListSecAdapter.class, 0);
		waitForToast("没有搜索到符合条件的商品");
	}

	/** 点 from 上的搜索图标：打开的搜索没有标签 */
	private SearchActivity searchFrom(Activity from) {
		click(from.findViewById(R.id.image_search));
		SearchActivity search = next(from, SearchActivity.class);
		assertEquals(View.GONE, search.findViewById(R.id.linear_btns).getVisibility());
		return search;
	}

	/** 像入口那样带着 type 打开搜索 */
	private SearchActivity open(int type) {
		// The intent names the package and class explicitly and carries `type` the way the app's
		// entry points do.
		Intent intent = new Intent().setClassName("pts.LianShang.pyw2749", SearchActivity.class.getName())
				.putExtra("type", type);
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	/** 输入关键字，点搜索，等到结果列表换成这种、有 n 行 */
	private ListView search(SearchActivity search, String keyword, final Class<?> adapter, final int n)
			throws Exception {
		type(search, R.id.edit_search, keyword);
		click(search.findViewById(R.id.btn_search));
		final ListView list = (ListView) search.findViewById(R.id.listview_search_result);
		// Both the adapter type and the row count must match, so an old adapter that happens to
		// have the same count does not satisfy the wait.
		waitUntil("结果有" + n + "行", new Callable<Boolean>() {
			public Boolean call() {
				return adapter.isInstance(list.getAdapter()) && list.getAdapter().getCount() == n;
			}
		});
		return list;
	}
}
