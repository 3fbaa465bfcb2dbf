/*
 * A vertical LinearLayout that wraps one content view between a header and a footer. The header is
 * hidden above the layout by a negative top margin, and the footer sits below the content.
 * onInterceptTouchEvent takes over a vertical drag only when the content cannot scroll further in
 * that direction and the matching listener is set. onTouchEvent then turns finger movement into
 * mOffset, scaled down by RATIO. setOffset applies that offset by changing the header's top
 * margin, which slides the whole column. On release past the header or footer height, the view
 * locks into REFRESH_HEADER or REFRESH_FOOTER and calls the listener. It stays locked until the
 * caller calls the matching complete method.
 */
package pts.LianShang.widget;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import pts.LianShang.pyw2749.R;

/**
 * 下拉刷新、上拉加载更多的容器
 * 布局中的第一个子View是内容(ListView、GridView或ScrollView)，其上加头部(refresh_header)，其下加尾部(refresh_footer)。
 * 内容在顶部时下拉显示头部，松开时超过头部高度则回调onHeaderRefresh；
 * 内容在底部时上拉显示尾部，松开时超过尾部高度则回调onFooterRefresh；
 * onHeaderRefreshComplete()/onFooterRefreshComplete()收回。
 */
public class PullToRefreshView extends LinearLayout {
	// 拉动状态
	private static final int PULL_NONE = 0;
	/**
	 * Set by isRefreshViewScroll when a drag is taken over. Both ACTION_DOWN and release clear it
	 * back to PULL_NONE.
	 */
	private static final int PULL_DOWN_STATE = 1;
	private static final int PULL_UP_STATE = 2;
	// 刷新状态
	private static final int REFRESH_NONE = 0;
	/**
	 * While this is not REFRESH_NONE, no new pull can start, and touches that reach this view are
	 * consumed without moving anything.
	 */
	private static final int REFRESH_HEADER = 1;
	private static final int REFRESH_FOOTER = 2;
	// 手指移动距离与头部移动距离之比
	private static final float RATIO = 0.3f;

	private View mHeaderView;
	private View mFooterView;
	private View mContentView;
	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private TextView mHeaderUpdated;
	private ImageView mFooterImage;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	/**
	 * Measured once in onFinishInflate. These heights are both the hidden distance and the pull
	 * threshold for release.
	 */
	private int mHeaderViewHeight;
	private int mFooterViewHeight;

	private int mTouchSlop;
	/**
	 * Raw screen Y of the previous event handled. The difference from it is the per-event drag.
	 */
	private int mLastMotionY;
	private int mPullState = PULL_NONE;
	private int mRefreshState = REFRESH_NONE;
	// 拉动的距离，下拉为正，上拉为负
	private float mOffset;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Captured before the header is inserted at index 0, so this is the layout's own first
		// child. After onFinishInflate that child sits at index 1.
		mContentView = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());

		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdated = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams hp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// A margin of minus the full height places the header exactly above the visible area.
		// setOffset later adds the pull distance to this margin.
		hp.topMargin = -mHeaderViewHeight;// 头部藏在上方
		addView(mHeaderView, 0, hp);

		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterViewHeight = measureHeight(mFooterView);
		// Appended after the content, so it is the last child and is only seen when the column is
		// shifted upward.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
	}

	private int measureHeight(View v) {
		int h = v.getLayoutParams().height;
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// A fixed positive height from the layout is measured EXACTLY. Wrap or match heights (not
		// positive) are measured UNSPECIFIED, so the result is the header's natural height.
		v.measure(unspecified, h > 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY) : unspecified);
		return v.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// 内容到顶下拉或到底上拉时由本View接管
			if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * 是否应由本View处理这次拉动，并记下拉动方向
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		if (mRefreshState != REFRESH_NONE || mContentView == null) {
			return false;
		}
		// canScrollVertically(-1) is false when the content is already at its top, so a downward
		// drag can reveal the header. The check on (1) does the same for the bottom and the
		// footer.
		if (deltaY > 0 && mOnHeaderRefreshListener != null
				&& !mContentView.canScrollVertically(-1)) {
			mPullState = PULL_DOWN_STATE;
			return true;
		}
		if (deltaY < 0 && mOnFooterRefreshListener != null
				&& !mContentView.canScrollVertically(1)) {
			mPullState = PULL_UP_STATE;
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Keeps the header or footer pinned in place until onHeaderRefreshComplete or
		// onFooterRefreshComplete is called.
		if (mRefreshState != REFRESH_NONE) {
			return true;
		}
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// The pull direction can also be decided here, for a drag that reaches this view
			// without going through interception.
			if (mPullState == PULL_NONE && !isRefreshViewScroll(deltaY)) {
				break;
			}
			if (mPullState == PULL_DOWN_STATE) {
				// Example: a 100 px finger move adds 30 px. Clamping at 0 stops a reversed drag
				// from pulling the header past hidden. The footer branch clamps at 0 from the
				// other side.
				mOffset = Math.max(0, mOffset + deltaY * RATIO);
				// The text and arrow flip once the offset reaches the header height, the same test
				// that release uses below.
				mHeaderText.setText(mOffset >= mHeaderViewHeight ? "松开后刷新" : "下拉刷新");
				mHeaderImage.setRotation(mOffset >= mHeaderViewHeight ? 180 : 0);
			} else {
				mOffset = Math.min(0, mOffset + deltaY * RATIO);
				mFooterText.setText(-mOffset >= mFooterViewHeight ? "松开后加载" : "上拉加载更多");
				mFooterImage.setRotation(-mOffset >= mFooterViewHeight ? 180 : 0);
			}
			setOffset(mOffset);
			// Updated only after a handled move, so each move adds just its own distance.
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing short of the threshold, or a cancelled gesture that ends short, springs
			// back to 0. Crossing the threshold starts the matching refresh.
			if (mPullState == PULL_DOWN_STATE && mOffset >= mHeaderViewHeight) {
				headerRefreshing();
			} else if (mPullState == PULL_UP_STATE && -mOffset >= mFooterViewHeight) {
				footerRefreshing();
			} else {
				setOffset(0);
			}
			mPullState = PULL_NONE;
			break;
		}
		return true;
	}

	/**
	 * 移动头部的上边距，头部下面的内容和尾部随之移动
	 */
	private void setOffset(float offset) {
		mOffset = offset;
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// Example: header 60 px and offset 30 gives a margin of -30, so half the header shows. An
		// offset of -60 gives -120, which slides the content up by 60 and reveals the footer.
		params.topMargin = -mHeaderViewHeight + (int) offset;
		mHeaderView.setLayoutParams(params);
	}

	private void headerRefreshing() {
		mRefreshState = REFRESH_HEADER;
		// Holds the header fully open while refreshing. The listener is called last, after the
		// view already shows its busy state.
		setOffset(mHeaderViewHeight);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText("正在刷新...");
		mOnHeaderRefreshListener.onHeaderRefresh(this);
	}

	private void footerRefreshing() {
		mRefreshState = REFRESH_FOOTER;
		setOffset(-mFooterViewHeight);
		mFooterImage.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText("正在加载...");
		mOnFooterRefreshListener.onFooterRefresh(this);
	}

	/**
	 * 下拉刷新完成，收回头部
	 */
	public void onHeaderRefreshComplete() {
		// Resets the offset first, so the next pull starts from 0.
		setOffset(0);
		mRefreshState = REFRESH_NONE;
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderImage.setRotation(0);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText("下拉刷新");
		// The timestamp is formatted with the device's default locale and time zone.
		mHeaderUpdated.setText("最近更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	/**
	 * 加载更多完成，收回尾部
	 */
	public void onFooterRefreshComplete() {
		setOffset(0);
		mRefreshState = REFRESH_NONE;
		mFooterImage.setVisibility(View.VISIBLE);
		mFooterImage.setRotation(0);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText("上拉加载更多");
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
