/*
 * Base for the fragments in this package: it keeps one progress dialog that subclasses show before
 * loading and dismiss when loading ends, and a static theme colour shared by every subclass.
 * themeChange is an empty hook that subclasses override to repaint their views in that colour.
 */
package pts.LianShang.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import pts.LianShang.listener.ThemeChangeListener;
import pts.LianShang.pyw2749.R;
import pts.LianShang.util.StringUtils;
import pts.LianShang.util.SystemUtils;

public class BaseFragment extends Fragment implements ThemeChangeListener {
    /**
     * Holds at most one progress dialog per fragment; showProgress replaces it, and
     * dismissProgress closes whichever one it currently holds.
     */
    private AlertDialog dialog;

    /**
     * Static, so every fragment reads the same value; subclasses pass it to Color.parseColor, so
     * it must stay in a form that method accepts.
     */
    public static String themeColor = "#00a0e9";

    @Override
    public void themeChange() {

    }
    @SuppressLint("NewApi")
	public void showProgress() {
		String message = "数据加载中...";
		// Closes any dialog still showing before the field is reassigned, so an older one is not
		// left open with no reference to close it.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_HOLO_LIGHT);
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_progress, null);
		TextView msg = (TextView) view.findViewById(R.id.message);
		// The message is a fixed non-empty string, so the visible branch is always the one taken
		// here.
		if (StringUtils.isEmpty(message)) {
			msg.setVisibility(View.GONE);
		} else {
			msg.setVisibility(View.VISIBLE);
			msg.setText(message);
		}
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		// Width and height both use half the screen width, which gives a square box: a
		// 1080-pixel-wide screen gives 540 by 540.
		params.width = SystemUtils.getScreenW(getActivity()) / 2;
		params.height = SystemUtils.getScreenW(getActivity()) / 2;
		dialog.getWindow().setAttributes(params);
	}

	/**
	 * Does nothing when no dialog was ever created or it is already closed, so repeated calls are
	 * harmless.
	 */
	public void dismissProgress() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
