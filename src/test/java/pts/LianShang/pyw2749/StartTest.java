/*
 * Starts the app, waits for the home pager and the notice text, prints every text on screen,
 * checks the first bottom button and the category entry, then draws the window into a PNG.
 */
package pts.LianShang.pyw2749;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;

import pts.LianShang.JobTestBase;

/**
 * 应用的启动：从启动器打开，底部按钮和从服务器取来的首页都在。
 * 也是 README 里的启动命令：打印界面上的文字，把界面画成 PNG（target/start.png）。
 */
public class StartTest extends JobTestBase {

	@Test
	public void startsWithBottomBarAndHomePage() throws Exception {
		final MainActivity main = startApp();
		final View root = main.getWindow().getDecorView();
		waitUntil("首页的海报", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.viewpager_home) != null;
			}
		});
		waitForText(root, "商城公告");
		String texts = texts(root);
		System.out.println(texts);
		assertEquals("首页", ((Button) main.findViewById(R.id.btn_main_b1)).getText().toString());
		assertTrue(texts.contains("分类"));

		// The decor view must already be laid out, because createBitmap rejects a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The start.png system property can redirect the file; without it the image goes to
		// target/start.png.
		FileOutputStream out = new FileOutputStream(new File(System.getProperty("start.png", "target/start.png")));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
