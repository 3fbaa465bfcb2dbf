/*
 * Shows centred toasts, short or long, and only for non-empty text.
 */
package pts.LianShang.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import pts.LianShang.util.StringUtils;

/**
 * 
 * 短提示框
 *
 */
public class ToastUtil {
    /**
     * 显示短时间的toast（后台线程调用时交给主线程显示，后台线程不必为它一直留在Looper.loop()里）
     */
    public static void showToast(final String content, final Context mContext) {
        // Off the main thread, the call reposts itself to the main Looper, and the content and
        // context checks run on that retry.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    showToast(content, mContext);
                }
            });
        } else if (!StringUtils.isEmpty(content) && mContext != null) { // 后台线程做完时界面可能已离开（getActivity() 为 null）
            Toast mToast = Toast.makeText(mContext, content, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        }
    }

    /**
     * 显示长时间的toast
     */
    public static void showToastL(String content, Context mContext) {
        if (!StringUtils.isEmpty(content)) {
            // Unlike showToast, this one shows on the calling thread, with no switch to the main
            // thread and no null-context check.
            Toast mToast = Toast.makeText(mContext, content, Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        }
    }

}
