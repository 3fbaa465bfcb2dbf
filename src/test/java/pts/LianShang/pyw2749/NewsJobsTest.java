/*
 * Robolectric tests that drive the news screens end to end against the test server that
 * JobTestBase provides. They cover the category list opened from the More popup, the paged news
 * list with pull-up and pull-down, an article with its HTML body, and the comment list with
 * posting. Each test starts from startApp, loggedIn or openDirectly and moves between screens with
 * click, clickRow and next. Lists and texts fill in later, so each test waits for them before
 * asserting. openNoticeList is the shared route from the home page to the first news list.
 */
package pts.LianShang.pyw2749;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import pts.LianShang.JobTestBase;

/**
 * 资讯：类别、列表（刷新、加载更多）、文章和评论（issue 13）
 */
public class NewsJobsTest extends JobTestBase {

	/** 工作 1：更多页的信息平台列出资讯类别；有子类别的打开子类别，没有的打开它的资讯列表 */
	@Test
	public void categoriesOpenSubCategoriesOrTheirNews() throws Exception {
		MainActivity main = startApp();
		chooseInMorePopup(main, "更多");
		click(main.findViewById(R.id.btn_more_1));
		NewsTypeListFirActivity types = next(main, NewsTypeListFirActivity.class);
		ListView list = waitForList(types, R.id.listview_news_typelist_fir, 3);
		assertEquals("商城资讯\n>\n会员乐园\n>\n时尚导购\n>\n", texts(list));

		// Row 0 has subcategories, so a second category screen opens, titled with that row's name.
		clickRow(list, 0);
		NewsTypeListFirActivity sub = next(types, NewsTypeListFirActivity.class);
		ListView subList = waitForList(sub, R.id.listview_news_typelist_fir, 2);
		assertEquals("商城资讯", text(sub, R.id.tv_news_typelist_fir_title));
		assertEquals("商城公告\n>\n促销活动\n>\n", texts(subList));

		// The first screen's list is clicked again. Row 1 has no subcategories, so the news list
		// screen opens, also started from the first screen.
		clickRow(list, 1);
		NewsTypeListSecActivity news = next(types, NewsTypeListSecActivity.class);
		ListView newsList = waitForList(news, R.id.listview_news_typelist_sec, 1);
		assertEquals("会员乐园", text(news, R.id.tv_news_typelist_sec_title));
		assertEquals("会员日抽奖\n每月八日会员日参与抽奖。\n2015-03-22\n", texts(newsList));
	}

	/** 工作 2：首页的资讯按钮打开它的资讯列表（新的在前）；上拉加载下一页直到最后一页，下拉重新载入第一页 */
	@Test
	public void newsListLoadsMorePagesAndRefreshes() throws Exception {
		MainActivity main = startApp();
		NewsTypeListSecActivity news = openNoticeList(main);
		ListView list = waitForList(news, R.id.listview_news_typelist_sec, 4);
		assertEquals("商城公告", text(news, R.id.tv_news_typelist_sec_title));
		assertEquals("[客服时间调整, 支付宝支付上线, 会员积分规则更新, 新商家入驻须知]", titles(list, R.id.tv_item_news_typelist_sec_1));

		// Pulling up fetches the next page. The first page holds four items here and the second
		// adds just one, giving five.
		pullUp(news.findViewById(R.id.refreshview));
		waitForList(news, R.id.listview_news_typelist_sec, 5);
		assertEquals("[客服时间调整, 支付宝支付上线, 会员积分规则更新, 新商家入驻须知, 商城春节发货安排]", titles(list, R.id.tv_item_news_typelist_sec_1));

		// 已到最后一页：不再加载
		pullUp(news.findViewById(R.id.refreshview));
		// The last page adds no row to wait for, so the test sleeps and then idles before checking
		// that nothing was appended.
		Thread.sleep(1000);
		idle();
		assertEquals(5, list.getAdapter().getCount());

		// Pulling down reloads page one in place of the loaded rows, so the count drops back from
		// five to four.
		pullDown(news.findViewById(R.id.refreshview));
		waitForList(news, R.id.listview_news_typelist_sec, 4);
		assertEquals("[客服时间调整, 支付宝支付上线, 会员积分规则更新, 新商家入驻须知]", titles(list, R.id.tv_item_news_typelist_sec_1));
	}

	/** 工作 3：点列表里的资讯打开文章：标题、时间和 HTML 内容 */
	@Test
	public void articleShowsTitleTimeAndHtml() throws Exception {
		MainActivity main = startApp();
		NewsTypeListSecActivity news = openNoticeList(main);
		clickRow(waitForList(news, R.id.listview_news_typelist_sec, 4), 1);
		NewsDetailActivity detail = next(news, NewsDetailActivity.class);
		waitForText(detail.findViewById(R.id.tv_news_detail_newstitle), "支付宝支付上线");
		assertEquals("2015-03-08", text(detail, R.id.tv_news_detail_time));
		// The article body is read from the last loadDataWithBaseURL call that the shadow
		// recorded.
		ShadowWebView web = shadowOf((WebView) detail.findViewById(R.id.webview_news_detail));
		assertEquals("<h3>支付宝支付上线</h3><p>部分商家支持支付宝付款。</p>", web.getLastLoadDataWithBaseURL().data);

		click(detail.findViewById(R.id.btn_news_detail_comment));
		// The comment screen receives the article id as the string extra "id". Row 1 of the notice
		// list is the article with id 4 on this server.
		assertEquals("4", shadowOf(detail).getNextStartedActivity().getStringExtra("id"));
	}

	/** 工作 4：文章的评论按钮打开评论（新的在前，商家回复随之显示）；登录后发表的评论加到列表顶上和服务器 */
	@Test
	public void commentsListAndPostedCommentJoinsThem() throws Exception {
		// The login is stored before the article opens, so the comment screen later finds a user
		// and can post.
		loggedIn("demo001", "123456");
		NewsDetailActivity detail = openDirectly(NewsDetailActivity.class, "id", "5");
		waitForText(detail.findViewById(R.id.tv_news_detail_newstitle), "客服时间调整");
		click(detail.findViewById(R.id.btn_news_detail_comment));
		NewsCommentActivity comments = next(detail, NewsCommentActivity.class);
		ListView list = waitForList(comments, R.id.listview_news_comment, 2);
		// A merchant reply is drawn inside its comment's row, after the comment text.
		assertEquals("laoli\n2015-03-17\n周末客服也在吗？\n商家回复：\n周末照常在线。\n"
				+ "xiaowang\n2015-03-16\n晚上也能咨询了，方便。\n", texts(list));

		EditText edit = (EditText) comments.findViewById(R.id.edit_news_comment); // 没有点进输入框：没有焦点
		// The ampersand checks that the text reaches the screen and the server unchanged.
		edit.setText("晚上十点以后呢？&周日");
		click(comments.findViewById(R.id.btn_news_comment_send));
		waitForList(comments, R.id.listview_news_comment, 3);
		// The new row carries the posting date, so the expected text is built from today's date in
		// the same format.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(texts(list).startsWith("demo001\n" + today + "\n晚上十点以后呢？&周日\n"));
		assertEquals("", edit.getText().toString());
		// The server appends the new comment, so it is the third stored entry at index 2, while
		// the screen shows it first.
		List<JSONObject> saved = server.state.newsComments("5");
		assertEquals(3, saved.size());
		assertEquals("demo001", saved.get(2).getString("name"));
		assertEquals("晚上十点以后呢？&周日", saved.get(2).getString("pinglun"));
	}

	/** 发表评论：未登录提示登录，内容为空提示不能为空，都不发给服务器 */
	@Test
	public void commentNeedsLoginAndText() throws Exception {
		NewsCommentActivity comments = openDirectly(NewsCommentActivity.class, "id", "5");
		waitForList(comments, R.id.listview_news_comment, 2);
		// The first attempt is made without a login, so the login check has to fire even when the
		// text is present.
		type(comments, R.id.edit_news_comment, "好的");
		click(comments.findViewById(R.id.btn_news_comment_send));
		assertEquals("请用户先登录！", ShadowToast.getTextOfLatestToast());

		loggedIn("demo001", "123456");
		type(comments, R.id.edit_news_comment, "");
		click(comments.findViewById(R.id.btn_news_comment_send));
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
		// After the rejected send, the test waits and idles so that any stray request would have
		// landed before both counts are checked at two.
		Thread.sleep(500);
		idle();
		assertEquals(2, comments.<ListView> findViewById(R.id.listview_news_comment).getAdapter().getCount());
		assertEquals(2, server.state.newsComments("5").size());
	}

	/** 从启动打开首页的第一个资讯按钮（商城公告） */
	private NewsTypeListSecActivity openNoticeList(MainActivity main) throws Exception {
		// The button's label arrives from the server, so the test waits for it before clicking.
		View button = main.findViewById(R.id.home_btn_1);
		waitForText(button, "商城公告");
		click(button);
		return next(main, NewsTypeListSecActivity.class);
	}
}
