package pts.LianShang.control;

import android.content.Context;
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
     * 显示短时间的toast
     */
    public static void showToast(String content, Context mContext) {
        if (!StringUtils.isEmpty(content)) {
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
            Toast mToast = Toast.makeText(mContext, content, Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        }
    }

}
