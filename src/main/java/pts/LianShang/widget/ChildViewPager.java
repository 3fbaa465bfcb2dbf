/*
 * Keeps a horizontal swipe inside this pager while it sits in a vertically scrolling parent. It
 * does this by switching the parent's touch interception off when a touch starts and back on once
 * the finger has moved more vertically than horizontally.
 */
package pts.LianShang.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在可上下滚动的容器(下拉刷新、ScrollView)中的ViewPager：
 * 横向滑动时不让外层容器拦截，竖向滑动时交还外层容器
 */
public class ChildViewPager extends ViewPager {
	private float mDownX;
	private float mDownY;

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down position is kept so that every later MOVE can be compared with where the
			// gesture started, not with the previous event.
			mDownX = ev.getX();
			mDownY = ev.getY();
			// requestDisallowInterceptTouchEvent is passed on up through each ViewGroup ancestor,
			// so an outer refresh view or ScrollView cannot steal the gesture at first.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: 5 px right and 20 px down gives 20 > 5, so the parents may intercept again.
			// A tie keeps the pager in control.
			if (Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
