/*
 * Keeps a static list of registered activities so screens can be finished one instance at a time,
 * by class, or all at once before the process exits.
 */
package pts.LianShang.control;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedList;

/**
 * 
 *	Activity管理器
 *
 */
public final class ActivityManager {
	/**
	 * Static, so every ActivityManager instance, including each one getInstance returns, works on
	 * this same list.
	 */
	private static LinkedList<Activity> list = new LinkedList<Activity>();
	private static final ActivityManager instance = null;

	public ActivityManager() {
		super();
	}

	public static ActivityManager getInstance() {
		if (null == instance) {
			return new ActivityManager();
		}

		return instance;
	}

	public int getCount() {
		return list.size();
	}

	public void addActivity(Activity act) {
		if (null != act) {
			list.add(act);
		}
	}

	public static void finishActivity(Activity act) {
		if (null != act) {
			act.finish();
			list.remove(act);
		}
	}

	public void finishActivity(Class<?> cls) {
		// 遍历副本，避免在遍历时修改列表
		for (Activity act : new LinkedList<Activity>(list)) {
			if (act.getClass().equals(cls)) {
				finishActivity(act);
				list.remove(act);
			}
		}

	}

	/**
	 * Finishes each entry, then clears the list in one step instead of removing entries during the
	 * iteration.
	 */
	public static void finishAllActivity() {
		for (Activity act : list) {
			if (null != act) {
				act.finish();
			}
		}
		list.clear();
	}

	public static void AppExit(Context context) {
		try {
			finishAllActivity();

			// Exits the process with status 0, or with -1 if finishing the activities threw.
			Runtime.getRuntime().exit(0);
		} catch (Exception e) {
			Runtime.getRuntime().exit(-1);
		}
	}

}
