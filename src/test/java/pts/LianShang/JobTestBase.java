package pts.LianShang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import mallserver.MallServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pts.LianShang.control.MDCode;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.LoginBean;
import pts.LianShang.pyw2749.MainActivity;

/**
 * 各项工作的测试：商城服务器替身在本进程里运行，应用像在 Android 上那样从启动器打开。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	protected MallServer server;

	@Before
	public void startServer() throws Exception {
		server = MallServer.startOnce();
		server.reset();
	}

	/** 从启动器打开应用 */
	protected MainActivity startApp() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** 处理主线程已到的消息 */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等到条件成立（后台线程照常运行，主线程的消息随到随处理），最多20秒 */
	protected void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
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
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("没有打开新界面", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected void click(View v) {
		assertTrue(v.performClick());
		idle();
	}

	/** 界面上看得见的文字 */
	protected String texts(View v) {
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
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLongitude(x);
		location.setLatitude(y);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	/** 服务器不通：接口地址指向一个没人听的端口（下个测试启动时应用又从 config.txt 读回） */
	protected static void serverDown() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		Interfaces.HOST = "http://127.0.0.1:" + port + "/";
		Interfaces.updata();
	}
}
