/*
 * A centred dialog with the window_modify_number layout, sized to the given width and height or to
 * the 300×240 defaults. It also holds an id string and a position for the caller to set before
 * showing it and to read back afterwards, starting at an empty string and 0.
 */
package pts.LianShang.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import pts.LianShang.pyw2749.R;

/**
 * 自定义弹窗
 */
public class NumberAlterWindow extends Dialog {
	/**
	 * The defaults are assigned straight to the window layout params, so they are pixel values and
	 * are not scaled to screen density.
	 */
	private static final int default_width = 300;
	private static final int default_height = 240;
	private String id_alter = "";
	private int pos = 0;
	
	
	public NumberAlterWindow(Context context, int width, int height, int style) {
		super(context, style);
		// The content view is set before the window attributes are changed, and the size and
		// centre gravity are applied in the constructor, so every instance opens with this
		// geometry.
		setContentView(R.layout.window_modify_number);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = width;
		params.height = height;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}

	public NumberAlterWindow(Context context, int style) {
		this(context, default_width, default_height, style);
	}

	public String getId_alter() {
		return id_alter;
	}

	public void setId_alter(String id_alter) {
		this.id_alter = id_alter;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}
	
}
