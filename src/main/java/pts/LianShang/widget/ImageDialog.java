/*
 * A dialog with the given theme that shows the window_image layout, with its window sized to the
 * given width and height.
 */
package pts.LianShang.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import pts.LianShang.pyw2749.R;

/**
 * 显示大图的对话框(布局window_image，图片为image_dialog)
 */
public class ImageDialog extends Dialog {

	/**
	 * @param width 窗口宽度，-1为充满
	 * @param height 窗口高度，-1为充满
	 * @param theme 样式
	 */
	public ImageDialog(Context context, int width, int height, int theme) {
		super(context, theme);
		setContentView(R.layout.window_image);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Setting -1 matches WindowManager.LayoutParams.MATCH_PARENT. The new size takes effect
		// only once setAttributes writes the changed params back to the window.
		params.width = width;
		params.height = height;
		window.setAttributes(params);
	}
}
