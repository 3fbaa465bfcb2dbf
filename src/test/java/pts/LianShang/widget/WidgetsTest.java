/*
 * Checks three widgets on Robolectric activities: the pull-to-refresh container, driven by
 * synthetic drags and laid out again after each; the bottom-bar button switcher; and the region
 * tree adapter, expanded and collapsed by editing its shown list. iconOf reads which drawable
 * resource a row's icon was made from.
 */
package pts.LianShang.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pts.LianShang.control.ChangeButtonBackground;
import pts.LianShang.pyw2749.R;
import pts.LianShang.treelist.Element;
import pts.LianShang.treelist.TreeViewAdapter;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/** 下拉到顶回调头部刷新，上拉到底回调尾部加载，RefreshComplete后收回 */
	@Test
	public void pullToRefreshCallsListenersAndPutsItselfBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshView refreshView = new PullToRefreshView(activity, null);
		ListView listView = new ListView(activity);
		listView.setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
		refreshView.addView(listView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Built in code, the view is never inflated, so onFinishInflate is called by hand once the
		// list is its child.
		refreshView.onFinishInflate();
		activity.setContentView(refreshView);
		// One-element arrays let the anonymous listeners record the view they were given, since
		// captured locals must be final.
		final PullToRefreshView[] header = new PullToRefreshView[1];
		final PullToRefreshView[] footer = new PullToRefreshView[1];
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				header[0] = view;
			}
		});
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				footer[0] = view;
			}
		});
		layout(refreshView);
		int headerHeight = refreshView.findViewById(R.id.pull_to_refresh_header).getHeight();
		assertEquals(0, listView.getTop());

		// 短列表既在顶部也在底部：下拉
		drag(refreshView, 100, 600);
		layout(refreshView);
		assertSame(refreshView, header[0]);
		assertEquals(null, footer[0]);
		// After a full pull the list sits exactly one header height down until
		// onHeaderRefreshComplete puts it back.
		assertEquals(headerHeight, listView.getTop());
		refreshView.onHeaderRefreshComplete();
		layout(refreshView);
		assertEquals(0, listView.getTop());

		// 上拉
		drag(refreshView, 600, 100);
		layout(refreshView);
		assertSame(refreshView, footer[0]);
		// A pull up moves the list above the top edge while the footer is loading.
		assertEquals(true, listView.getTop() < 0);
		refreshView.onFooterRefreshComplete();
		layout(refreshView);
		assertEquals(0, listView.getTop());

		// 拉动不到头部高度时不刷新
		header[0] = null;
		// A 50-pixel pull, in steps from 110 to 150, is expected to stay under the threshold, so
		// nothing fires and the list stays put.
		drag(refreshView, 100, 150);
		layout(refreshView);
		assertEquals(null, header[0]);
		assertEquals(0, listView.getTop());
	}

	/** 底部栏：选中的位置显示选中按钮，其余显示普通按钮 */
	@Test
	public void bottomBarShowsSelectedButtonOfIndexOnly() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Button[] normal = new Button[5];
		Button[] selected = new Button[5];
		for (int i = 0; i < 5; i++) {
			normal[i] = new Button(activity);
			selected[i] = new Button(activity);
		}
		ChangeButtonBackground change = new ChangeButtonBackground(normal, selected);
		// Selecting 0 and then 2 checks that the earlier choice is undone, not only that index 2
		// is set.
		change.changeButtonBackground(0);
		change.changeButtonBackground(2);
		for (int i = 0; i < 5; i++) {
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, selected[i].getVisibility());
			assertEquals(i == 2 ? View.GONE : View.VISIBLE, normal[i].getVisibility());
		}
	}

	/** 省市区树：按LogisticCitySelectActivity的展开、收起，列表项和图标随之变化，按级别缩进 */
	@Test
	public void treeShowsExpandAndCollapse() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Element guangdong = new Element("广东", 0, 1, -1, true, false);
		Element beijing = new Element("北京", 0, 2, -1, false, false);
		Element guangzhou = new Element("广州", 1, 11, 1, false, false);
		// elements is what the list shows; data holds every node, including the child that
		// expanding inserts.
		ArrayList<Element> elements = new ArrayList<Element>(Arrays.asList(guangdong, beijing));
		ArrayList<Element> data = new ArrayList<Element>(Arrays.asList(guangdong, beijing, guangzhou));
		TreeViewAdapter adapter = new TreeViewAdapter(elements, data, LayoutInflater.from(activity));
		FrameLayout parent = new FrameLayout(activity);
		assertEquals(R.drawable.down, iconOf(adapter.getView(0, null, parent)));
		// guangdong and beijing differ only in the fifth constructor argument, and only
		// guangdong's row shows its icon.
		assertEquals(View.INVISIBLE, adapter.getView(1, null, parent)
				.findViewById(R.id.image_item_cityselect).getVisibility());

		// 展开(同LogisticCitySelectActivity.onItemClick)
		guangdong.setExpanded(true);
		for (Element e : adapter.getElementsData()) {
			if (e.getParendId() == guangdong.getId()) {
				// Each child found goes in at index 1, right after guangdong: guangzhou lands at 1
				// and beijing moves to 2, so several children would end up in reverse order.
				adapter.getElements().add(1, e);
			}
		}
		adapter.notifyDataSetChanged();
		assertEquals(3, adapter.getCount());
		assertSame(guangzhou, adapter.getItem(1));
		assertEquals(R.drawable.up, iconOf(adapter.getView(0, null, parent)));
		View child = adapter.getView(1, null, parent);
		assertEquals(true, child.getPaddingLeft() > adapter.getView(0, null, parent).getPaddingLeft());

		// 收起
		guangdong.setExpanded(false);
		adapter.getElements().remove(guangzhou);
		adapter.notifyDataSetChanged();
		assertSame(beijing, adapter.getItem(1));
		assertEquals(R.drawable.down, iconOf(adapter.getView(0, null, parent)));
	}

	private static int iconOf(View item) {
		ImageView image = (ImageView) item.findViewById(R.id.image_item_cityselect);
		assertEquals(View.VISIBLE, image.getVisibility());
		// Robolectric's shadow records the resource id the drawable was created from, so rows are
		// compared by resource rather than by drawable object.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private static void layout(View v) {
		// Measures exactly 480 by 800 and lays out at the origin, so getTop reflects the latest
		// state.
		v.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	/** 从fromY按下，分几步移到toY后抬起 */
	private static void drag(View v, int fromY, int toY) {
		// All events share one down time, with moves 10 ms apart and the up at 60 ms, so they form
		// a single gesture.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			// Five evenly spaced moves: 100 to 600 gives 200, 300, 400, 500 and 600, and integer
			// division rounds toward zero on uneven distances.
			int y = fromY + (toY - fromY) * i / 5;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
	}
}
