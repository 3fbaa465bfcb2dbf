/*
 * Uses the shared carousel timer and marks the current page by clearing its number button's
 * background, while the other buttons get a translucent black overlay.
 */
package pts.LianShang.control;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.Button;

/**
 * 首页今日活动轮播：自动翻页，当前页的数字按钮透明，其余按钮蒙灰
 */
public class LoopPlaybackControl extends PlayBackControl {
	private Button[] buttons;

	public LoopPlaybackControl(Context context, ViewPager viewPager,
			Button[] buttons) {
		super(viewPager);
		this.buttons = buttons;
	}

	@Override
	protected void showSelected(int position) {
		// A position beyond the button array leaves every button overlaid.
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setBackgroundColor(Color.parseColor(i == position ? "#00000000"
					: "#a0000000"));
		}
	}
}
