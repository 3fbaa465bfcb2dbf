/*
 * Base for activities that share a theme color and a modal loading dialog. The static
 * showProgress/dismissProgress pair is also used by BaseFragmentActivity, so both bases build the
 * same dialog.
 */
package pts.LianShang.pyw2749;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import pts.LianShang.util.SystemUtils;

/**
 * 界面基类：主题色与加载框
 */
public class BaseActivity extends Activity {
	private AlertDialog dialog;

	/**
	 * Static, so one value is shared by every subclass; it must be a string Color.parseColor
	 * accepts.
	 */
	public static String themeColor = "#00a0e9";

	/**
	 * Hook for subclasses to recolor their views; it does nothing here.
	 */
	public void themeChange() {

	}

	public void showProgress() {
		dialog = showProgress(this, dialog);
	}

	public void dismissProgress() {
		dismissProgress(dialog);
	}

	/**
	 * 显示“数据加载中...”，先关掉上一个
	 */
	@SuppressLint("NewApi")
	static AlertDialog showProgress(Activity activity, AlertDialog dialog) {
		// Closing the passed dialog first means repeated calls never stack two dialogs on one
		// activity.
		dismissProgress(dialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity,
				AlertDialog.THEME_HOLO_LIGHT);
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_progress, null);
		TextView msg = (TextView) view.findViewById(R.id.message);
		msg.setText("数据加载中...");
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Sized after show() as a square whose sides are each half of SystemUtils.getScreenW.
		params.width = SystemUtils.getScreenW(activity) / 2;
		params.height = SystemUtils.getScreenW(activity) / 2;
		dialog.getWindow().setAttributes(params);
		return dialog;
	}

	static void dismissProgress(AlertDialog dialog) {
		// A null or already-closed dialog is ignored.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
