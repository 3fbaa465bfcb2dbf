/*
 * Adds nothing to LoopPlaybackControl, so the merchant carousel pages and highlights exactly like
 * the activity carousel; the button count is whatever array is passed.
 */
package pts.LianShang.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Button;

/**
 * 首页商户展示轮播：与今日活动相同(4个数字按钮)
 */
public class PromotionPlayBackControl extends LoopPlaybackControl {

	public PromotionPlayBackControl(Context context, ViewPager viewPager,
			Button[] buttons) {
		super(context, viewPager, buttons);
	}
}
