package pts.LianShang.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 商家详情的下拉刷新、上拉加载容器，拉动逻辑见PullToRefreshView，监听器回传本类
 */
public class PullToRefreshView2 extends PullToRefreshView {

	public PullToRefreshView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeaderRefreshListener(final OnHeaderRefreshListener headerRefreshListener) {
		super.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				headerRefreshListener.onHeaderRefresh(PullToRefreshView2.this);
			}
		});
	}

	public void setOnFooterRefreshListener(final OnFooterRefreshListener footerRefreshListener) {
		super.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				footerRefreshListener.onFooterRefresh(PullToRefreshView2.this);
			}
		});
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView2 view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView2 view);
	}
}
