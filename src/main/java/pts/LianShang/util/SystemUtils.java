package pts.LianShang.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 系统工具
 */
public class SystemUtils {
	/** 安装包下载目录 */
	public static String FileMdr = Environment.getExternalStorageDirectory()
			.getPath() + "/LianShang/download/";

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 当前版本名称，取不到时为null
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 点击在输入框之外时应隐藏软键盘
	 */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0], top = location[1];
			int right = left + v.getWidth(), bottom = top + v.getHeight();
			return !(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom);
		}
		return false;
	}
}
