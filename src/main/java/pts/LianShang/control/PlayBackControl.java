/*
 * Shared carousel timer for a ViewPager. A main-thread Handler posts nextPage every INTERVAL;
 * nextPage advances one page and re-posts itself. The page-change callbacks repaint the indicator
 * through showSelected and pause the timer during a drag. The constructor registers this object as
 * the pager's listener and starts the first tick, so subclasses only implement showSelected.
 */
package pts.LianShang.control;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * 轮播控制：定时翻到下一页(最后一页后回到第一页)，翻页时更新指示，
 * 手指拖动时暂停计时。PosterControl、LoopPlaybackControl、PromotionPlayBackControl共用。
 */
public abstract class PlayBackControl implements ViewPager.OnPageChangeListener {
	/** 翻页间隔(毫秒) */
	public static final long INTERVAL = 4000;

	private ViewPager viewPager;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = viewPager.getAdapter();
			// With one page or none, the tick skips advancing but still re-posts, so the timer
			// keeps running; with 3 pages and current page 2, the next item wraps to (2+1)%3 = 0.
			if (adapter != null && adapter.getCount() > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1)
						% adapter.getCount());
			}
			restart();
		}
	};

	protected PlayBackControl(ViewPager viewPager) {
		this.viewPager = viewPager;
		viewPager.setOnPageChangeListener(this);
		restart();
	}

	private void restart() {
		// Removing first keeps at most one pending tick, so repeated restarts never stack into
		// faster paging.
		handler.removeCallbacks(nextPage);
		handler.postDelayed(nextPage, INTERVAL);
	}

	/**
	 * 停止轮播
	 */
	public void setThreadStop() {
		// A later drag that settles back to idle restarts the timer.
		handler.removeCallbacks(nextPage);
	}

	/**
	 * 显示第position页被选中
	 */
	protected abstract void showSelected(int position);

	@Override
	public void onPageSelected(int position) {
		showSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			handler.removeCallbacks(nextPage);
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			restart();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}
}
