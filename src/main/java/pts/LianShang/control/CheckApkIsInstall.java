/*
 * Reports whether a package is installed by asking the PackageManager for its application info and
 * treating NameNotFoundException as absent.
 */
package pts.LianShang.control;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 检查应用是否已安装
 */
public class CheckApkIsInstall {
	private Context context;

	public CheckApkIsInstall(Context context) {
		this.context = context;
	}

	public boolean isApkInstalled(String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}
}
