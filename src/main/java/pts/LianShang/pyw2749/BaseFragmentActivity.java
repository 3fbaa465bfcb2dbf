/*
 * Gives fragment-hosting activities the same loading dialog as BaseActivity by calling its static
 * helpers. It keeps its own static themeColor, separate from BaseActivity's, and an empty
 * themeChange hook.
 */
package pts.LianShang.pyw2749;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;

/**
 * 含Fragment界面的基类：主题色与加载框
 */
public class BaseFragmentActivity extends FragmentActivity {
	private AlertDialog dialog;

	public static String themeColor = "#00a0e9";

	public void themeChange() {

	}

	public void showProgress() {
		dialog = BaseActivity.showProgress(this, dialog);
	}

	public void dismissProgress() {
		BaseActivity.dismissProgress(dialog);
	}
}
