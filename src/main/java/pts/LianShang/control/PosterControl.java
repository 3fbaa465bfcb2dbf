/*
 * Uses the shared carousel timer and shows the current page by giving its dot the selected shape
 * drawable and every other dot the unselected one.
 */
package pts.LianShang.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import pts.LianShang.pyw2749.R;

/**
 * 首页海报轮播：自动翻页，下方圆点指示当前页
 */
public class PosterControl extends PlayBackControl {
	private ImageView[] pointers;

	public PosterControl(Context context, ViewPager viewPager,
			ImageView[] pointers) {
		super(viewPager);
		this.pointers = pointers;
	}

	@Override
	protected void showSelected(int position) {
		// A position with no matching dot leaves all dots unselected.
		for (int i = 0; i < pointers.length; i++) {
			pointers[i].setBackgroundResource(i == position ? R.drawable.shape_poster_pointer_selected
					: R.drawable.shape_poster_pointer_unselect);
		}
	}
}
