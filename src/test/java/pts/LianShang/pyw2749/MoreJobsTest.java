/*
 * Robolectric tests for the jobs on the more page: the three HTML pages, feedback, the certificate
 * image, the update check and apk download, the scanner, and sharing. openMore starts the app,
 * picks 更多 in the popup and sets main, which open() and the tests then use. server.state, from the
 * base class, holds the seeded page content, received feedback and the app version. Tests change
 * it before opening the app so the app reads the changed values.
 */
package pts.LianShang.pyw2749;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.client.android.CaptureActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import pts.LianShang.JobTestBase;
import pts.LianShang.util.DownLoadApkAsyn;
import pts.LianShang.util.ShareUtils;
import pts.LianShang.util.SystemUtils;
import pts.LianShang.widget.ImageDialog;
import pts.LianShang.widget.MyDiaLog;

/**
 * 更多页（MoreFragment）的各项工作：关于我们等网页、意见反馈、商家认证、检测更新、扫描二维码，还有分享。
 */
public class MoreJobsTest extends JobTestBase {
	/**
	 * Set by openMore or directly by a test. open() clicks buttons on it.
	 */
	private MainActivity main;

	/** 从启动打开应用，点底部第五个按钮，在弹出的更多窗口里点“更多” */
	private void openMore() throws Exception {
		main = startApp();
		chooseInMorePopup(main, "更多");
		assertNotNull("更多页", main.findViewById(R.id.btn_more_2));
	}

	/** 点更多页的按钮，打开它启动的界面 */
	private <T extends Activity> T open(int button, Class<T> cls) {
		// Clicks the button, then returns the screen of class cls that next() finds started from
		// main.
		click(main.findViewById(button));
		return next(main, cls);
	}

	/** 等到网页载入 pweb.php 的内容，返回网页显示的（照原样载入的 HTML：不用 loadData，它把内容当网址读，# 起是锚点，%xx 是转义） */
	private String pageOf(final Activity page, final int webview) throws Exception {
		// The test waits until either load method has been used. It then requires that loadData
		// was never used, and that loadDataWithBaseURL was called with text/html and UTF-8.
		final ShadowWebView web = shadowOf((WebView) page.findViewById(webview));
		waitUntil("网页内容", new Callable<Boolean>() {
			public Boolean call() {
				return web.getLastLoadData() != null || web.getLastLoadDataWithBaseURL() != null;
			}
		});
		assertNull("loadData", web.getLastLoadData());
		assertEquals("text/html UTF-8", web.getLastLoadDataWithBaseURL().mimeType + " " + web.getLastLoadDataWithBaseURL().encoding);
		return web.getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void aboutContactAndServicePagesShowTheirHtml() throws Exception {
		openMore();
		assertEquals("<h3>关于我们</h3><p>联商是一家本地生活购物商城，汇集本地优质商家。</p>",
				pageOf(open(R.id.btn_more_2, AboutUsActivity.class), R.id.webview_aboutus));
		assertEquals("<h3>联系我们</h3><p>客服电话：400-800-0000</p><p>邮箱：service@example.com</p>",
				pageOf(open(R.id.btn_more_3, ContactUsActivity.class), R.id.webview_contactus));
		assertEquals("<h3>客服中心</h3><p>在线时间：每天九点到二十二点。</p><p>退款请在订单页面申请。</p>",
				pageOf(open(R.id.btn_more_4, ServiceCenterActivity.class), R.id.webview_servicecenter));
	}

	/** 关于我们、联系我们、客服中心的内容里有 # 和 %：照原样显示 */
	@Test
	public void pagesShowHashAndPercentAsWritten() throws Exception {
		String html = "<p style=\"color:#e4393c\">好评率100%</p>";
		// The private seed field is read by reflection. Content for pages 1 to 3 is replaced
		// before openMore, so the app fetches the changed HTML.
		Field seed = server.state.getClass().getDeclaredField("seed");
		seed.setAccessible(true);
		for (String id : new String[] { "1", "2", "3" }) {
			((JSONObject) seed.get(server.state)).getJSONObject("pages").getJSONObject(id).put("content", html);
		}
		openMore();
		assertEquals(html, pageOf(open(R.id.btn_more_2, AboutUsActivity.class), R.id.webview_aboutus));
		assertEquals(html, pageOf(open(R.id.btn_more_3, ContactUsActivity.class), R.id.webview_contactus));
		assertEquals(html, pageOf(open(R.id.btn_more_4, ServiceCenterActivity.class), R.id.webview_servicecenter));
	}

	@Test
	public void feedbackIsSentAndAcknowledged() throws Exception {
		loggedIn("demo001", "123456");
		openMore();
		final FeedbackActivity feedback = open(R.id.btn_more_5, FeedbackActivity.class);
		final EditText edit = (EditText) feedback.findViewById(R.id.edit_feedback_content);
		edit.setText("希望多上些新品");
		click(feedback.findViewById(R.id.btn_feedback_submit));
		waitForToast("反馈成功！");
		// The field is cleared after the success toast, so the test waits for the field to be
		// empty.
		waitUntil("清空反馈内容", new Callable<Boolean>() {
			public Boolean call() {
				return edit.getText().length() == 0;
			}
		});
		// The server stores one record with the logged-in name and the sent text.
		assertEquals(1, server.state.feedback().size());
		assertEquals("demo001", server.state.feedback().get(0).getString("name"));
		assertEquals("希望多上些新品", server.state.feedback().get(0).getString("message"));
	}

	@Test
	public void feedbackRefusesEmptyTextAndNoLogin() throws Exception {
		openMore();
		FeedbackActivity feedback = open(R.id.btn_more_5, FeedbackActivity.class);
		EditText edit = (EditText) feedback.findViewById(R.id.edit_feedback_content);
		// Whitespace-only text counts as empty. The second submit, made with no login, is refused,
		// keeps the text and sends nothing.
		edit.setText("  ");
		click(feedback.findViewById(R.id.btn_feedback_submit));
		waitForToast("反馈内容不能为空！");
		edit.setText("希望多上些新品");
		click(feedback.findViewById(R.id.btn_feedback_submit));
		waitForToast("请用户登录帐号");
		assertEquals("希望多上些新品", edit.getText().toString());
		assertTrue(server.state.feedback().isEmpty());
	}

	@Test
	public void certificateIsShownAndOpensZoomableDialog() throws Exception {
		openMore();
		RenZhengActivity renzheng = open(R.id.btn_more_9, RenZhengActivity.class);
		final ImageView image = (ImageView) renzheng.findViewById(R.id.image_renzheng);
		waitUntil("认证图片", new Callable<Boolean>() {
			public Boolean call() {
				// The test waits for a BitmapDrawable. The dialog then shows the very same
				// drawable object, checked with assertSame.
				return image.getDrawable() instanceof BitmapDrawable; // 下载完（此前是占位图）
			}
		});
		click(image);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ImageDialog);
		assertTrue(dialog.isShowing());
		assertSame(image.getDrawable(), ((ImageView) dialog.findViewById(R.id.image_dialog)).getDrawable());
	}

	@Test
	public void updateCheckSaysCurrentVersionIsLatest() throws Exception {
		openMore();
		click(main.findViewById(R.id.btn_more_8));
		waitForToast("当前版本是最新版本！");
		// With the server's default version, only a toast appears and no MyDiaLog update prompt is
		// shown.
		assertFalse(ShadowDialog.getLatestDialog() instanceof MyDiaLog);
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToInstaller() throws Exception {
		// Setting the server version to 1.1 makes the check offer a download. The downloaded file
		// must match the server's apk byte for byte.
		server.state.setAppVersion("1.1");
		openMore();
		click(main.findViewById(R.id.btn_more_8));
		Dialog dialog = waitForDialog(R.id.button_y);
		String text = texts(dialog.getWindow().getDecorView());
		assertTrue(text, text.startsWith("提示\n修复了若干问题，建议更新。\n"));
		Button download = (Button) dialog.findViewById(R.id.button_y);
		assertEquals("立即下载", download.getText().toString());
		click(download);
		assertFalse(dialog.isShowing());
		Intent install = waitForStarted(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent must point at LianShang_new.apk under SystemUtils.FileMdr.
		File apk = new File(SystemUtils.FileMdr, "LianShang_new.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		assertArrayEquals(read(new java.net.URL(server.state.apkUrl()).openStream()), read(new java.io.FileInputStream(apk)));
	}

	/** 服务器上没有这个安装包（404）：不把下载目录交给安装器 */
	@Test
	public void missingUpdateFileIsNotInstalled() throws Exception {
		main = startApp();
		// The downloader is constructed directly with a path the server answers with 404. Its
		// confirm dialog is accepted, and after the download ends no installer is started.
		new DownLoadApkAsyn(main, "联商", server.base + "old/LianShang_new.apk", "");
		click(waitForDialog(R.id.button_y).findViewById(R.id.button_y));
		waitUntil("下载结束", new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** 检测更新还在等服务器时离开（主界面被销毁，如旋转屏幕）：有新版本也不再弹下载框，已是最新也不提示（不崩溃） */
	@Test
	public void updateAnswerAfterLeavingShowsNothing() throws Exception {
		// The array is built before the first setAppVersion, so the second pass uses the version
		// the server started with: once with a newer version, once with the same one.
		for (String version : new String[] { "1.1", server.state.appVersion() }) {
			server.state.setAppVersion(version);
			ActivityController<MainActivity> c = startAppController();
			main = c.get();
			chooseInMorePopup(main, "更多");
			// Holding the monitor of server.state delays the answer until after the destroy. The
			// sleep and idle() then let the late answer be handled.
			synchronized (server.state) { // 服务器先不答
				click(main.findViewById(R.id.btn_more_8));
				waitForDialog(R.id.message);
				c.pause().stop().destroy();
			}
			Thread.sleep(500);
			idle();
			assertFalse(ShadowDialog.getLatestDialog() instanceof MyDiaLog);
			assertNotEquals("当前版本是最新版本！", ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1, then closes the stream.
	 */
	private static byte[] read(java.io.InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[1024];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void scannerClosesWithNoResultAndAppStaysWell() throws Exception {
		openMore();
		CaptureActivity scanner = open(R.id.btn_more_7, CaptureActivity.class);
		// Here the scanner finishes at once with RESULT_CANCELED. Opening the about page
		// afterwards shows main still responds.
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
		assertFalse(main.isFinishing());
		open(R.id.btn_more_2, AboutUsActivity.class);
	}

	@Test
	public void shareRunsThroughShareSdk() throws Exception {
		main = startApp();
		// Sharing writes ic_launcher.png into the cache directory. The file is truncated to zero
		// length and shared again, so an existing empty file must be written again, not reused.
		File image = new File(main.getCacheDir(), "ic_launcher.png");
		assertFalse(image.exists());
		new ShareUtils().showInfo(main, "", "", "联商春季大促", "");
		assertTrue(image.length() > 0);
		new java.io.FileOutputStream(image).close(); // 上次没写成，留下空文件
		new ShareUtils().showInfo(main, "", "", "联商春季大促", "");
		assertTrue(image.length() > 0);
	}
}
