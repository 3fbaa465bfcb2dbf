/*
 * A themed prompt dialog with a title, a message and confirm and cancel buttons. The constructor
 * only stores the strings. The views are built in onCreate, which runs when the dialog is first
 * created or shown. At that point init sets the texts, sends each button click to the registered
 * ClickListenerInterface, and sizes and places the window according to the location set earlier.
 * Both setLocation and setClicklistener must therefore be called before show().
 */
package pts.LianShang.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import pts.LianShang.pyw2749.R;

/**
 * 通用提示对话框：标题、内容、确定和取消按钮
 */
public class MyDiaLog extends Dialog {
	public static final int LOCATION_CENTER = 1;
	public static final int LOCATION_BOTTOM = 2;

	private Context context;
	private String title;
	private String message;
	private String confirmButtonText;
	private String cancelButtonText;
	private ClickListenerInterface clickListenerInterface;
	/**
	 * Stays 0 unless setLocation is called. With 0, neither branch in init matches, so the window
	 * keeps the size and gravity its theme gives it.
	 */
	private int location;

	public MyDiaLog(Context context, String title, String message,
			String confirmButtonText, String cancelButtonText) {
		super(context, R.style.MyDialogStyle);
		this.context = context;
		this.title = title;
		this.message = message;
		this.confirmButtonText = confirmButtonText;
		this.cancelButtonText = cancelButtonText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		setContentView(R.layout.dialog_common);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((TextView) findViewById(R.id.dialog_message)).setText(message);

		Button button_y = (Button) findViewById(R.id.button_y);
		Button button_n = (Button) findViewById(R.id.button_n);
		button_y.setText(confirmButtonText);
		button_n.setText(cancelButtonText);
		// The buttons do not dismiss the dialog themselves. Closing it is left to doConfirm and
		// doCancel.
		button_y.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListenerInterface.doConfirm();
			}
		});
		button_n.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListenerInterface.doCancel();
			}
		});

		// 位置：居中时宽度为屏幕的0.8，底部时与屏幕同宽
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Uses the context's display metrics, so the width is measured against the whole screen.
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		if (location == LOCATION_CENTER) {
			// Example: a screen 1080 px wide gives (int)(1080 × 0.8) = 864 px.
			lp.width = (int) (d.widthPixels * 0.8);
			dialogWindow.setGravity(Gravity.CENTER);
		} else if (location == LOCATION_BOTTOM) {
			lp.width = d.widthPixels;
			dialogWindow.setGravity(Gravity.BOTTOM);
		}
		dialogWindow.setAttributes(lp);
	}

	/**
	 * 设置对话框的位置，在show()之前调用
	 * 
	 * @param location LOCATION_CENTER 或 LOCATION_BOTTOM
	 */
	public void setLocation(int location) {
		// Read only by init. Changing it after the dialog has been created has no effect on the
		// window that is already laid out.
		this.location = location;
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	/**
	 * Callbacks for the two buttons. One implementation handles both.
	 */
	public interface ClickListenerInterface {
		public void doConfirm();

		public void doCancel();
	}
}
