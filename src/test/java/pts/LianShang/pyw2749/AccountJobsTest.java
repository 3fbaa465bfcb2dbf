/*
 * Drives the app's account screens end to end under Robolectric and compares each outcome with the
 * server's records in server.state and with the values the app saved locally. It covers
 * registering, logging in on the member tab and on the login screen, resetting a password by SMS
 * code, the member centre, avatar upload from gallery and camera, profile edits, logout and Weibo
 * binding. Each test starts the app or opens one activity directly, fills fields with type,
 * clicks, and waits for a toast, a text or a finishing activity before checking. Activity
 * lifecycles are driven by hand through controllers, so results and resumes arrive in the order
 * Android delivers them. Two content providers registered under the MediaStore authority serve the
 * gallery picture and answer the camera's file scan; their static fields carry the picture and the
 * scanned path between the test and the app.
 */
package pts.LianShang.pyw2749;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import pts.LianShang.JobTestBase;
import pts.LianShang.control.MDCode;
import pts.LianShang.control.SaveInfoService;

/**
 * 账户的各项工作：注册、登录、找回密码、会员中心、头像、修改资料、退出登录、微博绑定。
 * 种子用户：demo001 / 123456（个人，13800138000）、shop2749 / 888888（联商百货，13900139000）。
 */
public class AccountJobsTest extends JobTestBase {

	// ---------------- 1. 注册 ----------------

	/** 会员页注册为商家：新用户已登录，看到自己的会员中心 */
	@Test
	public void registersOnMemberTabAsShop() throws Exception {
		MainActivity main = startApp();
		View root = main.getWindow().getDecorView();
		memberTab(main);
		click(main.findViewById(R.id.btn_register));
		fillRegister(root, "newshop01", "abc123", "abc123", "13712345678", "新开小店");
		// The type picker is a list dialog where position 1 is 商家; the server stores that choice
		// as type "1", as asserted below.
		click(root.findViewById(R.id.tv_member_register_type));
		pick("选择类型", 1, "商家");
		assertEquals("商家", text(root, R.id.tv_member_register_type));
		click(root.findViewById(R.id.btn_register));

		// The member centre shows name and company on two lines, so waiting for this text proves
		// the new user is logged in, not merely registered.
		waitForText(root, "newshop01\n新开小店");
		JSONObject u = server.state.user("newshop01");
		assertEquals("1", u.getString("type"));
		assertEquals("13712345678", u.getString("tel"));
		// The server keeps only the MD5 of the password, while the app saves the plain password
		// locally beside the token.
		assertEquals(MDCode.getMd5Value("abc123"), u.getString("pwd"));
		assertEquals(server.state.tokenOf("newshop01"), saved("token"));
		assertEquals("abc123", saved("password"));
	}

	/** 会员页填着注册时切到别的页再回来、又去了别的界面再回来：注册页和填的内容仍在 */
	@Test
	public void registerFormStaysWhenMainResumes() throws Exception {
		// A controller rather than startApp is used so the test can drive pause, stop, restart and
		// resume itself.
		ActivityController<MainActivity> c = startAppController();
		MainActivity main = c.get();
		memberTab(main);
		click(main.findViewById(R.id.btn_main_a1));
		memberTab(main);
		click(main.findViewById(R.id.btn_register));
		type(main, R.id.edit_member_register_id, "newshop01");
		// Mimics leaving the app and coming back; idle runs whatever resuming posted, so a rebuilt
		// member page would lose the register field or its text.
		c.pause().stop().restart().resume();
		idle();
		assertNotNull("注册页", main.findViewById(R.id.edit_member_register_id));
		assertEquals("newshop01", text(main, R.id.edit_member_register_id));
	}

	/** 注册前的检查（依次一个错）与服务器拒绝已有的用户名：都不注册 */
	@Test
	public void registerChecksItsFields() throws Exception {
		MainActivity main = startApp();
		View root = main.getWindow().getDecorView();
		memberTab(main);
		click(main.findViewById(R.id.btn_register));
		// Each row holds name, password, confirmation, phone, company and the expected toast, with
		// one wrong field per row in the order the form checks them. Worked: "new01" has 5
		// characters, below 6 to 12; "abc12" has 5, below 6 to 8; "1371234567" has 10 digits; a
		// company of one space counts as empty.
		String[][] cases = {
				{ "", "abc123", "abc123", "13712345678", "小店", "请输入用户名！" },
				{ "new01", "abc123", "abc123", "13712345678", "小店", "用户名必须6-12位！" },
				{ "newshop01", "", "abc123", "13712345678", "小店", "请输入密码！" },
				{ "newshop01", "abc12", "abc12", "13712345678", "小店", "密码必须6-8位！" },
				{ "newshop01", "abc123", "", "13712345678", "小店", "请确认密码！" },
				{ "newshop01", "abc123", "abc124", "13712345678", "小店", "两次密码不一致！" },
				{ "newshop01", "abc123", "abc123", "1371234567", "小店", "请输入格式正确的手机号！" },
				{ "newshop01", "abc123", "abc123", "13712345678", " ", "请输入公司/个人！" } };
		for (String[] c : cases) {
			fillRegister(root, c[0], c[1], c[2], c[3], c[4]);
			click(root.findViewById(R.id.btn_register));
			// The toast is read at once, without waiting, so these checks must run before any
			// request; the name and password in the message identify the failing row.
			assertEquals(c[0] + "/" + c[1], c[5], ShadowToast.getTextOfLatestToast());
		}
		// A seeded name passes every local check and is refused by the server instead.
		fillRegister(root, "shop2749", "abc123", "abc123", "13712345678", "小店");
		click(root.findViewById(R.id.btn_register));
		waitForToast("该用户名已被注册！");
		// Most earlier rows used newshop01, so its absence shows none of them reached the server
		// as a registration.
		assertNull(server.state.user("newshop01"));
		assertEquals(MDCode.getMd5Value("888888"), server.state.user("shop2749").getString("pwd"));
		// When nobody is logged in, the saved token reads as an empty string, not null.
		assertEquals("", saved("token"));
		assertNotNull(root.findViewById(R.id.edit_member_register_id));
	}

	/**
	 * 购物车图标（未登录）→ 登录界面 → 注册界面，选普通会员：注册后回到登录界面，它凭存下的账号自动登录并关闭；
	 * 会员页是新用户的
	 */
	@Test
	public void registersFromLoginScreenThenLogsInByItself() throws Exception {
		MainActivity main = startApp();
		click(main.findViewById(R.id.go_car));
		// The login screen's controller is kept so it can be stopped while the register screen
		// sits on top and resumed afterwards.
		ActivityController<ActivityLogin> loginCtl = nextController(main, ActivityLogin.class);
		final ActivityLogin login = loginCtl.get();
		click(login.findViewById(R.id.btn_register));
		final ActivityRegister register = next(login, ActivityRegister.class);
		loginCtl.pause().stop();
		View root = register.getWindow().getDecorView();
		fillRegister(root, "buyer0001", "p&ss+8", "p&ss+8", "15800001111", "王五&小店"); // 表单里的保留字符照原样到达
		// Choosing 商家 and then 普通会员 checks that a second pick replaces the first; the server then
		// stores type "0".
		click(root.findViewById(R.id.tv_member_register_type));
		pick("选择类型", 1, "商家");
		click(root.findViewById(R.id.tv_member_register_type));
		pick("选择类型", 0, "普通会员");
		click(root.findViewById(R.id.btn_register));
		waitUntil("注册后关闭", new Callable<Boolean>() {
			public Boolean call() {
				return register.isFinishing();
			}
		});
		assertEquals("0", server.state.user("buyer0001").getString("type"));
		assertEquals(MDCode.getMd5Value("p&ss+8"), server.state.user("buyer0001").getString("pwd"));
		// Token from registration; the automatic login below must replace it with a new one.
		final String registered = saved("token");
		assertNotEquals("", registered);

		// Returning to the login screen makes it log in by itself with the saved name and
		// password, then close.
		loginCtl.restart().resume();
		waitUntil("自动登录后关闭", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertNotEquals("又登录了一次", registered, saved("token"));
		memberTab(main);
		// The & in the company arrives unchanged, as the & and + in the password did in the MD5
		// check above.
		waitForText(main.getWindow().getDecorView(), "buyer0001\n王五&小店");
	}

	// ---------------- 2. 登录 ----------------

	/** 会员页登录：错的密码显示服务器的话、不存 token；对的密码存下 token，进入该用户的会员中心 */
	@Test
	public void logsInOnMemberTab() throws Exception {
		MainActivity main = startApp();
		View root = main.getWindow().getDecorView();
		memberTab(main);
		// 123456 is demo001's password, so it is wrong for shop2749 and the server's own message
		// is shown.
		type(root, R.id.edit_member_login_id, "shop2749");
		type(root, R.id.edit_member_login_password, "123456");
		click(root.findViewById(R.id.btn_login));
		waitForToast("密码错误！");
		assertEquals("", saved("token"));
		// The failed login created no token on the server either.
		assertNull(server.state.tokenOf("shop2749"));

		// Only the password is retyped; the name stays from the first attempt.
		type(root, R.id.edit_member_login_password, "888888");
		click(root.findViewById(R.id.btn_login));
		waitForText(root, "shop2749\n联商百货");
		assertEquals(server.state.tokenOf("shop2749"), saved("token"));
		assertEquals("shop2749", saved("name"));
		assertEquals("888888", saved("password"));
	}

	/** 会员页登录的检查：空账号、空密码不发请求；没有的用户显示服务器的话 */
	@Test
	public void memberTabLoginChecksItsFields() throws Exception {
		MainActivity main = startApp();
		View root = main.getWindow().getDecorView();
		memberTab(main);
		// A single space counts as an empty account; these toasts are read without waiting, so no
		// request is sent.
		type(root, R.id.edit_member_login_id, " ");
		type(root, R.id.edit_member_login_password, "123456");
		click(root.findViewById(R.id.btn_login));
		assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());
		type(root, R.id.edit_member_login_id, "demo001");
		type(root, R.id.edit_member_login_password, "");
		click(root.findViewById(R.id.btn_login));
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		// Passes the local checks; the server rejects the unknown name.
		type(root, R.id.edit_member_login_id, "nobody99");
		type(root, R.id.edit_member_login_password, "123456");
		click(root.findViewById(R.id.btn_login));
		waitForToast("用户名不存在！");
		assertEquals("", saved("token"));
		// Still on the login form, whose heading is among the texts on screen.
		assertTrue(texts(root).contains("会员登录"));
	}

	/** 购物车图标（未登录）打开登录界面：检查、错的密码留在原处；对的密码存下 token 回到主界面，购物车图标此后打开购物车 */
	@Test
	public void logsInOnLoginScreenFromCartIcon() throws Exception {
		MainActivity main = startApp();
		click(main.findViewById(R.id.go_car));
		final ActivityLogin login = next(main, ActivityLogin.class);
		View root = login.getWindow().getDecorView();
		assertEquals(View.VISIBLE, login.findViewById(R.id.image_back).getVisibility());
		// The login screen's messages differ from the member tab's (请输入… against …不能为空), so each
		// form's checks are tested on their own.
		click(root.findViewById(R.id.btn_login));
		assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
		type(root, R.id.edit_member_login_id, "demo001");
		click(root.findViewById(R.id.btn_login));
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		// 888888 belongs to shop2749, so it is wrong for demo001.
		type(root, R.id.edit_member_login_password, "888888");
		click(root.findViewById(R.id.btn_login));
		waitForToast("密码错误！");
		assertFalse(login.isFinishing());
		assertEquals("", saved("token"));

		type(root, R.id.edit_member_login_password, "123456");
		click(root.findViewById(R.id.btn_login));
		waitUntil("登录后关闭", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals(server.state.tokenOf("demo001"), saved("token"));
		// A successful login only closes the screen; it does not go on to open the cart.
		assertNull(shadowOf(login).getNextStartedActivity());
		// With a token saved, the same icon now opens the cart directly.
		click(main.findViewById(R.id.go_car));
		assertEquals(MemberShoppingCartActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// ---------------- 3. 找回密码 ----------------

	/** 忘记密码：取验证码（按钮倒数），凭短信里的验证码重设；旧密码登录不了，新密码能登录 */
	@Test
	public void resetsPasswordWithSmsCode() throws Exception {
		MainActivity main = startApp();
		View mainRoot = main.getWindow().getDecorView();
		memberTab(main);
		click(main.findViewById(R.id.forget));
		final FrogetPwd froget = next(main, FrogetPwd.class);
		View root = froget.getWindow().getDecorView();
		type(root, R.id.user_name, "shop2749");
		type(root, R.id.phoen_regist, "13900139000");
		click(root.findViewById(R.id.get_code_btn));
		// The button shows the countdown at once; advancing the main looper by one second drops it
		// from 60 to 59.
		assertEquals("60", text(root, R.id.get_code_btn));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59", text(root, R.id.get_code_btn));
		waitForToast("验证码已发送，请注意查收！");
		// The code is read from what the server sent to this number, as a user would read the SMS.
		String code = server.state.smsCode("13900139000");
		assertNotNull(code);

		type(root, R.id.phoen_code, code);
		type(root, R.id.new_pwd, "777777");
		type(root, R.id.confirm_new_pwd, "777777");
		click(root.findViewById(R.id.regist_s));
		waitForToast("密码重置成功，请重新登录！");
		assertTrue(froget.isFinishing());
		// After a reset the plain password is no longer stored locally.
		assertEquals("", saved("password"));

		// The main activity stays behind the reset screen, so its member tab login form is used
		// directly.
		type(mainRoot, R.id.edit_member_login_id, "shop2749");
		onlyNewPasswordLogsIn(mainRoot, "888888", "777777", "shop2749\n联商百货");
	}

	/** 找回密码的检查：取验证码与重设各自的检查，手机号不是注册的、验证码不对时服务器拒绝，密码不变 */
	@Test
	public void passwordResetChecksItsFields() throws Exception {
		final FrogetPwd froget = openDirectly(FrogetPwd.class);
		View root = froget.getWindow().getDecorView();
		click(root.findViewById(R.id.get_code_btn));
		// The get-code button and the reset button run separate checks with their own messages, as
		// the asserted texts show.
		assertEquals("请输入用户名1", ShadowToast.getTextOfLatestToast());
		type(root, R.id.user_name, "demo001");
		// Ten digits, so the format check fails before any request.
		type(root, R.id.phoen_regist, "1380013800");
		click(root.findViewById(R.id.get_code_btn));
		assertEquals("请输入格式正确的手机号1", ShadowToast.getTextOfLatestToast());
		// A failed local check leaves the label unchanged, so no countdown has started.
		assertEquals("获取验证码", text(root, R.id.get_code_btn));
		// Well-formed, but this is shop2749's number, so the server refuses to send a code and
		// records none.
		type(root, R.id.phoen_regist, "13900139000");
		click(root.findViewById(R.id.get_code_btn));
		waitForToast("手机号与注册手机号不一致！");
		assertNull(server.state.smsCode("13900139000"));

		type(root, R.id.phoen_regist, "13800138000");
		type(root, R.id.user_name, "");
		click(root.findViewById(R.id.regist_s));
		assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
		type(root, R.id.user_name, "demo001");
		// Eleven digits but starting with 2, so the format check covers the leading digit as well
		// as the length.
		type(root, R.id.phoen_regist, "2380013800");
		click(root.findViewById(R.id.regist_s));
		assertEquals("请输入格式正确的手机号！", ShadowToast.getTextOfLatestToast());
		type(root, R.id.phoen_regist, "13800138000");
		click(root.findViewById(R.id.regist_s));
		// Both password fields are still empty here.
		assertEquals("请输入密码码！", ShadowToast.getTextOfLatestToast());
		type(root, R.id.new_pwd, "777777");
		type(root, R.id.confirm_new_pwd, "777778");
		click(root.findViewById(R.id.regist_s));
		assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
		type(root, R.id.confirm_new_pwd, "777777");
		// Every local check passes now; only the server's code check fails, and the stored MD5
		// stays as it was.
		type(root, R.id.phoen_code, "000000");
		click(root.findViewById(R.id.regist_s));
		waitForToast("验证码错误！");
		assertFalse(froget.isFinishing());
		assertEquals(MDCode.getMd5Value("123456"), server.state.user("demo001").getString("pwd"));
	}

	// ---------------- 4. 会员中心 ----------------

	/** 会员中心：用户名、公司；五行菜单打开购物车、订单、收藏的店铺、收藏的产品、收货地址 */
	@Test
	public void memberPageShowsUserAndOpensItsRows() throws Exception {
		// A login saved before start makes the member tab show the centre instead of the form.
		loggedIn("demo001", "123456");
		MainActivity main = startApp();
		View root = main.getWindow().getDecorView();
		memberTab(main);
		waitForText(root, "demo001\n个人");
		ListView list = (ListView) main.findViewById(R.id.listview_member_content);
		Class<?>[] opens = { MemberShoppingCartActivity.class, MyOrderActivity.class, ShopCollectActivity.class,
				ProductCollectActivity.class, LogisticManagerActivity.class };
		String[] titles = { "购物车", "我的订单", "收藏的店铺", "收藏的产品", "收货地址" };
		// Exactly five rows, and their order must match both arrays.
		assertEquals(opens.length, list.getAdapter().getCount());
		for (int i = 0; i < opens.length; i++) {
			View row = list.getChildAt(i);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.tv_item_member_content)).getText().toString());
			clickRow(list, i);
			// getNextStartedActivity takes the intent off the queue, so each pass reads only what
			// its own row started.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(opens[i].getName(), started.getComponent().getClassName());
		}
	}

	/** 存着的 token 已失效：会员中心显示服务器的话，不显示用户 */
	@Test
	public void memberPageWithStaleTokenShowsServerMessage() throws Exception {
		// The token is written straight into storage without a server login, so the server does
		// not know it.
		new SaveInfoService(RuntimeEnvironment.getApplication()).saveData("token", "stale0token");
		MainActivity main = startApp();
		memberTab(main);
		waitForToast("请用户先登录！");
		// The name field stays empty because the server's reply carried no user.
		assertEquals("", text(main.getWindow().getDecorView(), R.id.tv_member_content_id));
	}

	// ---------------- 5. 头像 ----------------

	/** 打开应用的会员页（已登录，显示 shown），点头像，在头像上传里选第 which 项 label；返回主界面的控制器 */
	private ActivityController<MainActivity> avatarFrom(String shown, int which, String label) throws Exception {
		// Returns the controller rather than the activity so callers can stop and resume main
		// around the picker's result.
		ActivityController<MainActivity> mainCtl = startAppController();
		MainActivity main = mainCtl.get();
		memberTab(main);
		waitForText(main.getWindow().getDecorView(), shown);
		click(main.findViewById(R.id.image_member_content_portrait));
		pick("头像上传", which, label);
		return mainCtl;
	}

	/** 相册里的图（小于100K 原样）：上传为 JPEG，服务器存下；会员中心随后显示服务器上的新头像 */
	@Test
	public void uploadsAvatarFromGallery() throws Exception {
		loggedIn("demo001", "123456");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 64x48 with the smooth pattern stays under 100K, so the upload is expected unscaled.
		Uri uri = galleryPicture(64, 48, false);
		ActivityController<MainActivity> mainCtl = avatarFrom("demo001\n个人", 1, "相册");
		final MainActivity main = mainCtl.get();
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(402, req.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, req.intent.getAction());
		assertEquals("image/*", req.intent.getType());
		// The picked picture comes back as the content URI the media provider serves.
		returnResult(mainCtl, req, new Intent().setData(uri));

		waitForToast("修改头像成功！");
		// Same dimensions as written, so no rescaling took place.
		assertSize(64, 48, server.state.avatar("demo001"));
		mainCtl.pause().stop().restart().resume(); // 再回到应用：会员中心重新取用户信息
		waitUntil("会员中心显示新头像", new Callable<Boolean>() {
			public Boolean call() {
				// bitmapOf yields null while the view's drawable is not a bitmap, so the wait
				// keeps polling.
				Bitmap b = bitmapOf((ImageView) main.findViewById(R.id.image_member_content_portrait));
				return b != null && b.getWidth() == 64 && b.getHeight() == 48;
			}
		});
	}

	/** 相册里大于100K 的图先缩到约300像素再上传 */
	@Test
	public void bigGalleryPictureIsScaledDownBeforeUpload() throws Exception {
		loggedIn("demo001", "123456");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A noisy 1200x900 picture is over 100K. Worked: the upload must be 300x225, a factor of 4
		// on both sides, which keeps the 4:3 ratio.
		Uri uri = galleryPicture(1200, 900, true);
		ActivityController<MainActivity> mainCtl = avatarFrom("demo001\n个人", 1, "相册");
		MainActivity main = mainCtl.get();
		returnResult(mainCtl, shadowOf(main).getNextStartedActivityForResult(), new Intent().setData(uri));
		waitForToast("修改头像成功！");
		assertSize(300, 225, server.state.avatar("demo001"));
		// After the upload the scaled file must be closed; a stream left open would still appear
		// under /proc/self/fd.
		assertFalse("缩小的图写完仍开着", openForWriting(new File(Environment.getExternalStorageDirectory(), "LianShangImageCache/imagecache.jpeg")));
	}

	/** 媒体库不给投影时列的次序可以不同（_size 不在第3列）：照列名读大小，小图原样上传 */
	@Test
	public void galleryPictureSizeIsReadByColumnName() throws Exception {
		loggedIn("demo001", "123456");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// galleryPicture writes the picture and sets PhoneMedia.picture, which OtherOrderMedia
		// reads too.
		galleryPicture(64, 48, false);
		// The test expects the app's queries to reach this provider, whose _size sits in the
		// fourth column instead of the third.
		Robolectric.setupContentProvider(OtherOrderMedia.class, MediaStore.AUTHORITY);
		ActivityController<MainActivity> mainCtl = avatarFrom("demo001\n个人", 1, "相册");
		MainActivity main = mainCtl.get();
		// Written out because galleryPicture's return value was not kept.
		returnResult(mainCtl, shadowOf(main).getNextStartedActivityForResult(),
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		waitForToast("修改头像成功！");
		assertSize(64, 48, server.state.avatar("demo001"));
	}

	/** 拍照：没有储存卡时提示；有卡时相机存到 LianShangImageCache/portrait.jpeg，大图缩小后上传 */
	@Test
	public void uploadsAvatarFromCamera() throws Exception {
		// Uploads as shop2749, so demo001's photo staying empty shows the avatar went to the right
		// user.
		loggedIn("shop2749", "888888");
		// Registered before the picker so the camera's output file can be scanned through call.
		Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
		ActivityController<MainActivity> mainCtl = avatarFrom("shop2749\n联商百货", 0, "拍照");
		MainActivity main = mainCtl.get();
		// Storage is not mounted yet, so choosing the camera only shows a toast and starts
		// nothing.
		assertEquals("没有储存卡", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// After mounting, the portrait is clicked again and the dialog must reopen.
		click(main.findViewById(R.id.image_member_content_portrait));
		pick("头像上传", 0, "拍照");
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(401, req.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());
		// 系统把 file:// 的 EXTRA_OUTPUT 交给媒体库换成 content:// 的，相机写到它所指的文件
		File photo = new File(Environment.getExternalStorageDirectory(), "LianShangImageCache/portrait.jpeg");
		// PhoneMedia.call received the path of the file the app asked to have scanned.
		assertEquals(photo.getPath(), PhoneMedia.scanned);
		// The camera intent carries the content URI returned by that scan, not the file path.
		assertEquals(PhoneMedia.SCANNED_URI, req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		writeJpeg(photo, 1200, 900, true); // 相机拍下的照片
		// The camera returns an empty intent, so the app must read the file it named itself.
		returnResult(mainCtl, req, new Intent());
		waitForToast("修改头像成功！");
		// 1200x900 over 100K, scaled by 4 to 300x225 as in the gallery case.
		assertSize(300, 225, server.state.avatar("shop2749"));
		assertEquals("", server.state.user("demo001").getString("photo"));
		assertFalse("缩小的图写完仍开着", openForWriting(new File(photo.getParentFile(), "imagecache.jpeg")));
	}

	/** 相机留下的大于100K 的文件解不出图：不上传，应用照常 */
	@Test
	public void undecodableCameraPictureIsNotUploaded() throws Exception {
		loggedIn("shop2749", "888888");
		Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MainActivity> mainCtl = avatarFrom("shop2749\n联商百货", 0, "拍照");
		MainActivity main = mainCtl.get();
		File photo = new File(Environment.getExternalStorageDirectory(), "LianShangImageCache/portrait.jpeg");
		// No camera ran, so the directory may not exist yet.
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		// 150000 bytes is over 102400, so the app takes its scaling path, and decoding yields no
		// picture.
		out.write(new byte[150000]); // 相机没写完：全是 0
		out.close();
		returnResult(mainCtl, shadowOf(main).getNextStartedActivityForResult(), new Intent());
		// The app neither closes nor uploads; the server holds no avatar.
		assertFalse(main.isFinishing());
		assertNull(server.state.avatar("shop2749"));
	}

	// ---------------- 6. 修改资料 ----------------

	/** 点会员中心的资料栏修改公司、手机号和密码：须重新登录，旧密码登录不了，新密码登录后是新的公司 */
	@Test
	public void editsProfileThenNeedsNewPassword() throws Exception {
		loggedIn("demo001", "123456");
		editProfileThenNeedNewPassword(false);
	}

	/** 同上，但开始时未登录，先在会员页登录：改完后会员页同样显示登录表单 */
	@Test
	public void editsProfileAfterMemberTabLoginThenNeedsNewPassword() throws Exception {
		editProfileThenNeedNewPassword(true);
	}

	/**
	 * Shared body of both edit tests: logs in on the member tab only when asked, edits company,
	 * phone and password, then checks that the server cleared the token and that main shows a
	 * login form where only the new password works.
	 */
	private void editProfileThenNeedNewPassword(boolean loginOnMemberTab) throws Exception {
		ActivityController<MainActivity> mainCtl = startAppController();
		MainActivity main = mainCtl.get();
		View mainRoot = main.getWindow().getDecorView();
		memberTab(main);
		if (loginOnMemberTab) {
			type(mainRoot, R.id.edit_member_login_id, "demo001");
			type(mainRoot, R.id.edit_member_login_password, "123456");
			click(mainRoot.findViewById(R.id.btn_login));
		}
		waitForText(mainRoot, "demo001\n个人");
		click(main.findViewById(R.id.center_linea));
		final MemberEditActivity edit = next(main, MemberEditActivity.class);
		// Main is stopped while the edit screen is on top, so the later restart mirrors coming
		// back from it.
		mainCtl.pause().stop();
		View root = edit.getWindow().getDecorView();
		assertEquals("demo001", text(root, R.id.tv_member_edit_id));
		// Worked: 13800138000 is shown with its first three and last four digits and four stars
		// between.
		assertEquals("138****8000", text(root, R.id.edit_member_edit_tel));
		assertEquals("个人", text(root, R.id.edit_member_edit_company));
		// The old phone row must be revealed before the old and new phones are typed.
		click(root.findViewById(R.id.show_phone));
		assertEquals(View.VISIBLE, root.findViewById(R.id.old_phone_linea).getVisibility());
		// The & in the company checks that the field reaches the server unchanged.
		type(root, R.id.edit_member_edit_company, "联商&小店");
		type(root, R.id.old_phone, "13800138000");
		type(root, R.id.new_phone, "13611112222");
		type(root, R.id.edit_member_old_password, "123456");
		type(root, R.id.edit_member_edit_password, "654321");
		click(root.findViewById(R.id.btn_member_edit));
		waitForToast("密码修改成功，请重新登陆！");
		// A password change ends the session: the screen closes and both the local and the server
		// token are gone.
		assertTrue(edit.isFinishing());
		assertEquals("", saved("token"));
		JSONObject u = server.state.user("demo001");
		assertEquals("联商&小店", u.getString("uname"));
		assertEquals("13611112222", u.getString("tel"));
		assertNull(server.state.tokenOf("demo001"));

		// After resume the member tab shows the login form, with the name kept.
		mainCtl.restart().resume();
		idle();
		assertEquals("demo001", text(mainRoot, R.id.edit_member_login_id));
		onlyNewPasswordLogsIn(mainRoot, "123456", "654321", "demo001\n联商&小店");
	}

	/** 修改资料的检查，以及服务器拒绝错的旧密码、错的原手机号：资料不变，仍然登录着 */
	@Test
	public void editProfileChecksItsFields() throws Exception {
		loggedIn("demo001", "123456");
		// Opened directly with the extras the edit screen reads, so no member tab is needed.
		final MemberEditActivity edit = openDirectly(MemberEditActivity.class, "id", "demo001", "company", "个人", "tel", "13800138000");
		View root = edit.getWindow().getDecorView();
		click(root.findViewById(R.id.show_phone));
		String[][] cases = { // 公司、原手机号、新手机号、旧密码、新密码、提示
				{ "", "", "", "123456", "654321", "公司/个人不能为空！" },
				{ "小店", "1380013800", "", "123456", "654321", "请输入格式正确的手机号！" },
				{ "小店", "", "", "", "654321", "请输入旧密码！" },
				{ "小店", "", "", "123456", "", "请输入新密码！" },
				{ "小店", "", "2361111222", "123456", "654321", "请输入格式正确的新手机号！" } };
		// One failing check per row. Rows with both phones empty fail only on company or
		// passwords, so empty phone fields pass the phone checks; a 10-digit old phone and a new
		// phone starting with 2 each fail their own format check.
		for (String[] c : cases) {
			fillEdit(root, c);
			click(root.findViewById(R.id.btn_member_edit));
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
		}
		// 111111 is not demo001's password, so the server rejects it.
		fillEdit(root, new String[] { "小店", "", "", "111111", "654321" });
		click(root.findViewById(R.id.btn_member_edit));
		waitForToast("旧密码不正确！");
		// The old phone given is shop2749's, so the server rejects it even with the right old
		// password.
		fillEdit(root, new String[] { "小店", "13900139000", "13611112222", "123456", "654321" });
		click(root.findViewById(R.id.btn_member_edit));
		waitForToast("原手机号不正确！");
		assertFalse(edit.isFinishing());
		// A refused edit keeps the session: the saved token still matches the server's.
		assertEquals(server.state.tokenOf("demo001"), saved("token"));
		assertEquals("个人", server.state.user("demo001").getString("uname"));
		assertEquals(MDCode.getMd5Value("123456"), server.state.user("demo001").getString("pwd"));
	}

	// ---------------- 7. 退出登录 ----------------

	/** 退出登录：服务器上的 token 作废、本地删掉，显示登录表单（账号密码还在）；购物车图标又要先登录 */
	@Test
	public void logsOut() throws Exception {
		loggedIn("demo001", "123456");
		MainActivity main = startApp();
		final View root = main.getWindow().getDecorView();
		memberTab(main);
		waitForText(root, "demo001\n个人");
		click(main.findViewById(R.id.btn_exit));
		waitUntil("登录表单", new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the exit button is gone and the login button is present, so the
				// centre has been replaced.
				return root.findViewById(R.id.btn_login) != null && root.findViewById(R.id.btn_exit) == null;
			}
		});
		assertEquals("", saved("token"));
		assertNull(server.state.tokenOf("demo001"));
		assertEquals("demo001", text(root, R.id.edit_member_login_id));
		assertEquals("123456", text(root, R.id.edit_member_login_password));
		// Back to the first tab, where the cart icon was clicked in the other tests.
		click(main.findViewById(R.id.btn_main_a1));
		click(main.findViewById(R.id.go_car));
		// Without a token the icon opens the login screen instead of the cart.
		assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// ---------------- 8. 微博绑定 ----------------

	/** 微博绑定（没有界面打开它，按 Intent 打开）：两行开关都去 ShareSDK 授权，替身拒绝：提示绑定失败，开关回到 off */
	@Test
	public void weiboRowsTryToBindAndShowFailure() throws Exception {
		WeiboBindActivity bind = openDirectly(WeiboBindActivity.class);
		View root = bind.getWindow().getDecorView();
		// Each row is the view to click, the switch label, and the status text that stays empty
		// while unbound.
		int[][] rows = { { R.id.relative_weibobind_11, R.id.btn_weibobind_sina_off, R.id.tv_weibobind_1 },
				{ R.id.relative_weibobind_21, R.id.btn_weibobind_tencent_off, R.id.tv_weibobind_2 } };
		for (int[] row : rows) {
			assertEquals("off", text(root, row[1]));
			// Clearing toasts first makes waitForToast see this row's failure, not the previous
			// row's.
			ShadowToast.reset();
			click(root.findViewById(row[0]));
			waitForToast("绑定失败！");
			assertEquals("off", text(root, row[1]));
			assertEquals("", text(root, row[2]));
		}
	}

	// ---------------- 工具 ----------------

	/** 点底栏第4个按钮（会员），等登录表单或会员中心出现 */
	private void memberTab(final MainActivity main) throws Exception {
		// The wait accepts either state, since which one appears depends on whether a token was
		// saved.
		click(main.findViewById(R.id.btn_main_a4));
		waitUntil("会员页", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.btn_login) != null || main.findViewById(R.id.btn_exit) != null;
			}
		});
	}

	/** 会员页的登录表单上：旧密码登录不了，新密码登录后显示 shown */
	private void onlyNewPasswordLogsIn(View root, String oldPassword, String newPassword, String shown) throws Exception {
		// Expects the login id to be filled already; it types only the password, first the old
		// one, which the server must refuse.
		type(root, R.id.edit_member_login_password, oldPassword);
		click(root.findViewById(R.id.btn_login));
		waitForToast("密码错误！");
		type(root, R.id.edit_member_login_password, newPassword);
		click(root.findViewById(R.id.btn_login));
		waitForText(root, shown);
	}

	/** 像别的界面那样：主界面停下，对方回来结果，主界面重新显示 */
	private void returnResult(ActivityController<MainActivity> mainCtl, ShadowActivity.IntentForResult req, Intent data) {
		// Main is stopped before the result arrives and resumed after, as when the picker or
		// camera was on top; idle then runs the app's handling of the result.
		mainCtl.pause().stop();
		shadowOf(mainCtl.get()).receiveResult(req.intent, Activity.RESULT_OK, data);
		mainCtl.restart().resume();
		idle();
	}

	/** 最近弹出的选择框：标题，点第 position 项 */
	private void pick(String title, int position, String item) throws Exception {
		// Waits for a dialog holding the shared list view, then checks its title so the right
		// picker is in hand.
		Dialog d = waitForDialog(R.id.comm_normal_listview);
		assertEquals(title, ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
		ListView list = (ListView) d.findViewById(R.id.comm_normal_listview);
		// getView builds a fresh row for the position to check its label; performItemClick passes
		// the position as the id too.
		View v = list.getAdapter().getView(position, null, list);
		assertEquals(item, ((TextView) v.findViewById(R.id.list_btn)).getText().toString());
		list.performItemClick(v, position, position);
		idle();
		// Choosing an item must close the dialog.
		assertFalse(d.isShowing());
	}

	private void fillRegister(View root, String name, String pwd, String confirm, String tel, String company) {
		type(root, R.id.edit_member_register_id, name);
		type(root, R.id.edit_member_register_password, pwd);
		type(root, R.id.edit_member_confirm_password, confirm);
		type(root, R.id.edit_member_register_tel, tel);
		type(root, R.id.edit_member_register_company, company);
	}

	private void fillEdit(View root, String[] c) {
		type(root, R.id.edit_member_edit_company, c[0]);
		type(root, R.id.old_phone, c[1]);
		type(root, R.id.new_phone, c[2]);
		type(root, R.id.edit_member_old_password, c[3]);
		type(root, R.id.edit_member_edit_password, c[4]);
	}

	/**
	 * Sets the text directly rather than simulating key presses.
	 */
	private void type(View root, int id, String s) {
		((EditText) root.findViewById(id)).setText(s);
	}

	/**
	 * Returns null when there is no drawable or it is not a BitmapDrawable, so callers can poll
	 * until a real bitmap arrives.
	 */
	private static Bitmap bitmapOf(ImageView v) {
		Drawable d = v.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/**
	 * Checks the JPEG start marker FF D8 before decoding, then compares width and height as one
	 * "wxh" string so a failure shows both.
	 */
	private static void assertSize(int w, int h, byte[] jpeg) {
		assertNotNull("服务器没有存下头像", jpeg);
		assertEquals(0xff, jpeg[0] & 0xff); // JPEG
		assertEquals(0xd8, jpeg[1] & 0xff);
		Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
	}

	/** 写一张 JPEG；noisy 时是杂色（大于100K） */
	private static void writeJpeg(File f, int w, int h, boolean noisy) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// A fixed seed makes every noisy picture the same, so its size above 100K is repeatable.
		Random r = new Random(7);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Noisy pixels are opaque with a random RGB, which JPEG compresses poorly;
				// otherwise a smooth gradient, e.g. for 64x48 red reaches 252 and green 235, both
				// within 0 to 255.
				b.setPixel(x, y, noisy ? 0xff000000 | r.nextInt(0xffffff) : Color.rgb(x * 4, y * 5, 128));
			}
		}
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// Quality 100 keeps the sizes large; galleryPicture asserts which side of 100K they land
		// on.
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
	}

	/** 本进程还开着文件 f 只写（像 FileOutputStream：/proc/self/fd 里有指向它的，fdinfo 的 flags 末位是 1） */
	private static boolean openForWriting(File f) throws Exception {
		// Walks this process's open descriptors; each link in /proc/self/fd resolves to its file,
		// so canonical paths are compared.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalPath().equals(f.getCanonicalPath())
					&& new String(Files.readAllBytes(new File("/proc/self/fdinfo", fd.getName()).toPath()), "UTF-8").matches("(?s).*flags:\\s*\\d*1\n.*")) {
				return true;
			}
		}
		return false;
	}

	/** 相册里的一张照片：存在储存卡的 DCIM 里，由手机的媒体库给出 */
	private Uri galleryPicture(int w, int h, boolean noisy) throws Exception {
		// Fixed path, so each call overwrites the previous picture.
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg");
		writeJpeg(f, w, h, noisy);
		// Noisy pictures must exceed 102400 bytes (100K) and smooth ones must not, or the tests'
		// scaling expectations would not hold.
		assertEquals(noisy, f.length() > 102400);
		PhoneMedia.picture = f;
		// Registers the provider under the MediaStore authority so the app's gallery queries and
		// reads reach it.
		Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
		// Matches the _id 1 row, though query returns that row for any URI.
		return Uri.parse("content://media/external/images/media/1");
	}

	/** 手机的媒体库（MediaStore）：相册里的一张照片（列：_id、_display_name、_size、_data）；替相机扫描要写的文件 */
	public static class PhoneMedia extends ContentProvider {
		/**
		 * URI returned for any scanned file; the camera test expects it as EXTRA_OUTPUT.
		 */
		static final Uri SCANNED_URI = Uri.parse("content://media/external/images/media/2");
		/**
		 * Static so the test can set it before the app creates the provider; query and openFile
		 * both need it set.
		 */
		static File picture;
		/**
		 * Last argument passed to call, read back by the camera test.
		 */
		static String scanned;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Ignores projection, selection and sort and always returns one row; _size arrives as
			// a string.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_display_name", "_size", "_data" });
			c.addRow(new Object[] { 1, picture.getName(), String.valueOf(picture.length()), picture.getPath() });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Read-only descriptor to the same file, whatever the URI or mode.
			return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg; // scan_file：文件路径
			Bundle out = new Bundle();
			// Answers with the fixed URI under EXTRA_STREAM for any method name.
			out.putParcelable(Intent.EXTRA_STREAM, SCANNED_URI);
			return out;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports JPEG.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** 另一个媒体库：列的次序是 _id、_data、_display_name、_size */
	public static class OtherOrderMedia extends PhoneMedia {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Same row as PhoneMedia but with _size moved to the last column, so reading column 2
			// would get _display_name.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data", "_display_name", "_size" });
			c.addRow(new Object[] { 1, picture.getPath(), picture.getName(), String.valueOf(picture.length()) });
			return c;
		}
	}
}
