package pts.LianShang.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页的下拉刷新容器，拉动逻辑见PullToRefreshView，监听器回传本类
 */
public class PullToRefreshView1 extends PullToRefreshView {

	public PullToRefreshView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeaderRefreshListener(final OnHeaderRefreshListener headerRefreshListener) {
		super.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				headerRefreshListener.onHeaderRefresh(PullToRefreshView1.this);
			}
		});
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView1 view);
	}
}
