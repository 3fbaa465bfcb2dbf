/*
 * A base class for Robolectric tests that run the real app against a mall server running in the
 * same process. Before each test, the server is started once and reset. After each test, the
 * optional JS bridge thread is quit and the test waits for worker threads to leave Looper.loop.
 * The helpers launch activities from the launcher intent and follow each started Intent to the
 * next screen. They pump the paused main looper and poll conditions for up to 20 seconds while
 * background work runs. They also drive touches, dialogs, lists, the WebView's JS bridge, and
 * direct server calls made with the saved token.
 */
package pts.LianShang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import mallserver.MallServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pts.LianShang.control.MDCode;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.LoginBean;
import pts.LianShang.data.MorePopwinBean;
import pts.LianShang.pyw2749.MainActivity;
import pts.LianShang.pyw2749.ProductDetailActivity;
import pts.LianShang.pyw2749.R;

/**
 * 各项工作的测试：商城服务器替身在本进程里运行，应用像在 Android 上那样从启动器打开。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	/**
	 * Shared with subclasses, which read and change the server's state directly through it.
	 */
	protected MallServer server;
	/**
	 * Created on the first js call of a test and quit in stopJsThread, so each test gets a fresh
	 * bridge thread.
	 */
	private HandlerThread jsThread;

	@Before
	public void startServer() throws Exception {
		server = MallServer.startOnce();
		server.reset();
	}

	@After
	public void stopJsThread() {
		if (jsThread != null) {
			jsThread.quit();
		}
	}

	/** 各项工作的后台线程做完都退出了 Looper.loop()（主线程与 HandlerThread 除外），不会一直占着线程和界面 */
	@After
	public void workerThreadsLeaveTheirLoop() throws Exception {
		// Scans every live thread's stack. A thread counts as still looping if any frame is
		// Looper.loop and it is neither the main thread nor a HandlerThread. The check is polled
		// through waitUntil, so the test fails only after 20 seconds.
		waitUntil("后台线程退出 Looper.loop()", new Callable<Boolean>() {
			public Boolean call() {
				for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
					if (!(t.getKey() instanceof HandlerThread) && t.getKey() != Looper.getMainLooper().getThread()) {
						for (StackTraceElement e : t.getValue()) {
							if (e.getClassName().equals("android.os.Looper") && e.getMethodName().equals("loop")) {
								return false;
							}
						}
					}
				}
				return true;
			}
		});
	}

	/** 从启动器打开应用 */
	protected MainActivity startApp() {
		return startAppController().get();
	}

	/** 从启动器打开应用，返回它的控制器（要暂停、恢复主界面时用） */
	protected ActivityController<MainActivity> startAppController() {
		// The intent is taken from the package manager, so the test also checks that the
		// manifest's launcher entry is MainActivity.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// setup drives the activity through create, start, resume and visible, so onCreate and
		// onResume have both run when this returns.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** 处理主线程已到的消息 */
	protected void idle() {
		// Runs only messages already due on the main looper. Delayed messages wait until the clock
		// advances, as in layout.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等到条件成立（后台线程照常运行，主线程的消息随到随处理），最多20秒 */
	protected void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// The looper is pumped before each check, so results that background threads post to
			// the main thread are seen. The 20 ms sleep gives those threads real time to progress.
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("等不到：" + what);
			}
			Thread.sleep(20);
		}
	}

	/** 等到界面的文字里有 text */
	protected void waitForText(final View root, final String text) throws Exception {
		waitUntil(text, new Callable<Boolean>() {
			public Boolean call() {
				return texts(root).contains(text);
			}
		});
	}

	/** 等到出现这条提示 */
	protected void waitForToast(final String text) throws Exception {
		waitUntil("提示 " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** from 刚打开的界面：须是 cls，照它的 Intent 打开 */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		return nextController(from, cls).get();
	}

	/** 同 next，返回它的控制器（要暂停、恢复它时用） */
	protected <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the Intent from the activity's queue, so repeated calls
		// walk through started screens in order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("没有打开新界面", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	protected void click(View v) {
		assertTrue(v.performClick());
		idle();
	}

	/** 界面上看得见的文字 */
	protected String texts(View v) {
		// A view that is invisible or gone hides its whole subtree. Buttons and EditTexts are
		// TextViews, so their text is included.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				sb.append(texts(g.getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** 已登录：用 login.php 登录（用户须已注册），像登录界面那样存下账号、密码和 token */
	protected void loggedIn(String name, String password) throws Exception {
		// Uses the app's own HTTP client and MD5 helper, so the request looks like the login
		// screen's. The raw answer is the failure message if returns is not "1".
		String answer = new MyHttp(RuntimeEnvironment.getApplication()).obtainDataForPost(
				Interfaces.URL_LOGIN, "appkey=" + Interfaces.appKey + "&name=" + name
						+ "&password=" + MDCode.getMd5Value(password));
		LoginBean login = ParseData.parseLogin(answer);
		assertEquals(answer, "1", login.getReturns());
		SaveInfoService info = new SaveInfoService(RuntimeEnvironment.getApplication());
		info.saveData("name", name);
		info.saveData("password", password);
		info.saveData("token", login.getToken());
	}

	/** 点进输入框再输入：它得到焦点（Robolectric 的 getCurrentFocus() 只认 setCurrentFocus 设下的） */
	protected EditText type(Activity a, int id, String text) {
		EditText edit = (EditText) a.findViewById(id);
		edit.requestFocus();
		shadowOf(a).setCurrentFocus(edit);
		edit.setText(text);
		return edit;
	}

	/** 设备的位置（网络定位；我的附近等它才取数据） */
	protected static void deviceAt(double x, double y) {
		// x is the longitude and y the latitude.
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLongitude(x);
		location.setLatitude(y);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	/** 服务器不通：接口地址指向一个没人听的端口（下个测试启动时应用又从 config.txt 读回） */
	protected static void serverDown() throws Exception {
		// Binding port 0 gets a free port from the system. Closing the socket straight away leaves
		// nothing listening there, so requests fail to connect.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		Interfaces.HOST = "http://127.0.0.1:" + port + "/";
		Interfaces.updata();
	}

	/** 等到 from 打开了下一个界面（它在后台工作完才打开），返回那个 Intent（仍留给 next） */
	protected Intent waitForStarted(final Activity from) throws Exception {
		waitUntil("打开新界面", new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the Intent queued, unlike next, which consumes it.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(from).peekNextStartedActivity();
	}

	/** 等 from 打开下一个界面，再照 next 打开它 */
	protected <T extends Activity> T waitForNext(Activity from, Class<T> cls) throws Exception {
		waitForStarted(from);
		return next(from, cls);
	}

	/** 像别的界面那样带着 extra（键、值、键、值……）直接打开 cls（到它的路已有测试从应用的开头走过） */
	protected <T extends Activity> T openDirectly(Class<T> cls, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		// Extras are read as key and value pairs. An odd count makes extras[i + 1] run past the
		// end and throw.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 照 id 直接打开商品详情，等它显示出来 */
	protected ProductDetailActivity productDetail(String id) throws Exception {
		final ProductDetailActivity a = openDirectly(ProductDetailActivity.class, "id", id, "title", "");
		waitUntil("商品详情", new Callable<Boolean>() {
			public Boolean call() {
				// The stats button's text starts with this label only once the detail answer has
				// been applied to the screen.
				return text(a, R.id.btn_prodetail_1).startsWith("人气:");
			}
		});
		return a;
	}

	/** child 已带结果关闭：像 Android 那样把结果交给打开它的 parent */
	protected void returnResult(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		ShadowActivity c = shadowOf(child);
		// getNextStartedActivityForResult consumes the parent's pending request and reuses its
		// Intent, so the parent's onActivityResult sees the request it made, with the child's
		// result code and data.
		shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent, c.getResultCode(), c.getResultIntent());
		idle();
	}

	/** 点底部第4个按钮（会员，已登录），点会员中心列表的第 pos 行：它打开的界面（控制器，要暂停、恢复它时用） */
	protected <T extends Activity> ActivityController<T> openFromMember(MainActivity main, int pos, Class<T> cls) throws Exception {
		click(main.findViewById(R.id.btn_main_a4));
		// Waits until the member centre list has its 5 rows and has been laid out, so clickRow can
		// find the row view.
		clickRow(waitForList(main, R.id.listview_member_content, 5), pos);
		return nextController(main, cls);
	}

	/** 等 mama.php 的弹窗项目到了，点第5个按钮打开更多弹窗，返回它的网格 */
	protected GridView openMorePopup(MainActivity main) throws Exception {
		waitUntil("弹窗项目", new Callable<Boolean>() {
			public Boolean call() {
				// The popup's items come from data the app saves under PopWindows. An empty value
				// means mama.php has not answered yet.
				return !saved("PopWindows").isEmpty();
			}
		});
		click(main.findViewById(R.id.btn_main_a5));
		assertTrue(main.popup.isShowing());
		return (GridView) main.popup.getContentView().findViewById(R.id.more_gridview);
	}

	/** 打开更多弹窗，点 label 这一项：弹窗收起 */
	protected void chooseInMorePopup(MainActivity main, String label) throws Exception {
		GridView grid = openMorePopup(main);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Matches on the item's display text. The first match is clicked, and the popup must
			// close as a result.
			if (((MorePopwinBean) grid.getAdapter().getItem(i)).getText().equals(label)) {
				clickRow(grid, i);
				assertFalse(main.popup.isShowing());
				return;
			}
		}
		fail("弹窗里没有 " + label);
	}

	/** 像网页那样调用 window.demo.method(args)：在另一个有 Looper 的线程（WebView 的 JavaBridge 线程）上 */
	protected void js(WebView web, final String method, final String... args) throws Exception {
		// Gets the object the app registered under the name demo. An assertion fails if there is
		// none.
		final Object demo = shadowOf(web).getJavascriptInterface("demo");
		assertNotNull("JS 桥 demo", demo);
		if (jsThread == null) {
			jsThread = new HandlerThread("JavaBridge");
			jsThread.start();
		}
		final AtomicReference<Object> done = new AtomicReference<Object>();
		// The call runs on a separate looper thread, as a page's call would. Anything the bridge
		// method posts to the UI runs while waitUntil pumps the main looper.
		new Handler(jsThread.getLooper()).post(new Runnable() {
			public void run() {
				try {
					for (Method m : demo.getClass().getMethods()) {
						// Every public method with this name and argument count is invoked. The
						// arguments are all Strings, so a method with other parameter types
						// throws. That error is caught and reported.
						if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
							m.setAccessible(true);
							// The cast to Object[] spreads args as the argument list instead of
							// passing the array as one argument.
							m.invoke(demo, (Object[]) args);
							// The three outcomes are kept apart: "" on success, the Throwable on
							// error, and NoSuchMethodException when no method matched.
							done.set("");
						}
					}
				} catch (Throwable e) {
					done.set(e);
				}
				if (done.get() == null) {
					done.set(new NoSuchMethodException(method));
				}
			}
		});
		waitUntil("JS " + method, new Callable<Boolean>() {
			public Boolean call() {
				return done.get() != null;
			}
		});
		// A failure on the bridge thread is rethrown on the test thread, so the test fails there.
		if (done.get() instanceof Throwable) {
			throw new AssertionError(done.get());
		}
		idle();
	}

	/** 视图 id 的文字 */
	protected String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** 列表各行（含滚出屏幕的）里 titleId 的文字：[甲, 乙] */
	protected String titles(ListView list, int titleId) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView builds a fresh row for each position, so rows that are off screen
			// or not yet laid out are also read.
			View row = list.getAdapter().getView(i, null, list);
			sb.append(i > 0 ? ", " : "").append(((TextView) row.findViewById(titleId)).getText());
		}
		return sb.append("]").toString();
	}

	/** 点列表（或网格）的第 pos 项（滚出屏幕的用 Adapter 给的视图） */
	protected void clickRow(AdapterView<?> list, int pos) {
		// Example: with first visible position 3 and pos 5, child index 2 is the on-screen row.
		// For an off-screen pos, getChildAt returns null and the adapter builds the row.
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		assertTrue(list.performItemClick(row != null ? row : list.getAdapter().getView(pos, null, list), pos,
				list.getAdapter().getItemId(pos)));
		idle();
	}

	/** 等到列表（或网格）有 n 项，再排版（各行有了视图） */
	protected <V extends AdapterView<?>> V waitForCount(final V list, final int n) throws Exception {
		waitUntil("列表有" + n + "项", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is checked for null because it is often set only after the server
				// answers.
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
		layout();
		return list;
	}

	/** 等到 a 里的列表 id 有 n 项 */
	protected ListView waitForList(Activity a, int id, int n) throws Exception {
		return waitForCount((ListView) a.findViewById(id), n);
	}

	/** 让主线程画一帧（排版） */
	protected void layout() {
		// Advances the paused main looper's clock by 20 ms and runs what falls due, including
		// layout passes and frame callbacks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** 等到有含这个视图的对话框显示（取最后显示的；别的对话框，如加载框，可能后到） */
	protected Dialog waitForDialog(final int id) throws Exception {
		final Dialog[] found = new Dialog[1];
		waitUntil("对话框", new Callable<Boolean>() {
			public Boolean call() {
				List<Dialog> shown = ShadowDialog.getShownDialogs();
				// Searches from the most recent dialog back and stops at the first one still
				// showing that contains the view. Dialogs that were dismissed, or that lack the
				// view, are skipped.
				for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
					if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
						found[0] = shown.get(i);
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** 在下拉刷新框 refresh（PullToRefreshView）里下拉：内容先滚到顶 */
	protected void pullDown(View refresh) {
		pull(refresh, true);
	}

	/** 在下拉刷新框 refresh 里上拉（加载更多）：内容先滚到底 */
	protected void pullUp(View refresh) {
		pull(refresh, false);
	}

	/** 手指从海报下面（首页海报的 ViewPager 不让外层拦截）起拉 500 像素 */
	private void pull(View refresh, boolean down) {
		// PullToRefreshView inserted its header at index 0, so the content view is child 1.
		View content = ((ViewGroup) refresh).getChildAt(1); // 头部之后是内容：列表或 ScrollView
		if (content instanceof ListView) {
			ListView list = (ListView) content;
			// A ListView is moved by selecting its first or last row. Any other content is
			// scrolled by its first child's height, which ScrollView clamps to the bottom.
			list.setSelection(down ? 0 : list.getAdapter().getCount() - 1);
		} else {
			content.scrollTo(0, down ? 0 : ((ViewGroup) content).getChildAt(0).getHeight());
		}
		layout();
		// Down drags y from 200 to 700, and up drags the reverse. There are five MOVE steps of 100
		// px, 10 ms apart, at a fixed x of 100.
		int from = down ? 200 : 700, to = down ? 700 : 200;
		long t = SystemClock.uptimeMillis();
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 5; i++) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 5, 0));
		}
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, to, 0));
		idle();
	}

	/** 应用在本机存下的 key（账号、密码、token……） */
	protected String saved(String key) {
		return new SaveInfoService(RuntimeEnvironment.getApplication()).getData(key);
	}

	/** 用户在别处做过的：以存着的 token 调用服务器的一个 PHP 文件（参数：键、值……），须成功 */
	protected JSONObject call(String file, String... kv) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		// Later key and value pairs are put after these, so a caller can override appkey or token.
		p.put("appkey", "lianshang2749");
		p.put("token", saved("token"));
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		// The request goes straight to the server's state rather than through the app. The whole
		// answer is the failure message unless returns is "1".
		JSONObject a = new JSONObject(server.state.post(file, p));
		assertEquals(a.toString(), "1", a.optString("returns"));
		return a;
	}

	/** 已加入购物车的商品，返回购物车行 id */
	protected String addToCart(String pid, int num) throws Exception {
		// The answer's id field is the new cart row's id.
		return call("ShoppingCart.php", "pid", pid, "num", String.valueOf(num), "type", "2").getString("id");
	}

	/** 已下的订单（已登录用户的第一个收货地址、普通快递），返回订单号 */
	protected String order(String inventory) throws Exception {
		// The first saved address of the logged-in user is used, and jid is sent as the string
		// "null".
		return call("order_add.php", "inventory", inventory, "address", server.state.addresses(saved("name")).get(0).getString("id"),
				"jid", "null", "post_id", "1").getString("order_id");
	}
}
