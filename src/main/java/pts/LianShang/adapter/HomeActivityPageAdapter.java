package pts.LianShang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import pts.LianShang.pyw2749.ProductDetailActivity;
import pts.LianShang.pyw2749.R;

/**
 * 首页今日活动轮播，点击进入商品详情(页面的tag_id为商品id)
 */
public class HomeActivityPageAdapter extends PagerAdapter {

	/**
	 * The Context is held only weakly, so this adapter does not keep the activity alive after it
	 * finishes.
	 */
	private WeakReference<Context> wr;
	private List<? extends View> list_view;
	private Class<?> target;// 点击打开的界面

	public HomeActivityPageAdapter(Context context, List<View> list) {
		this(context, list, ProductDetailActivity.class);
	}

	/**
	 * Package-private so callers in this package can open a screen other than
	 * ProductDetailActivity.
	 */
	HomeActivityPageAdapter(Context context, List<? extends View> list, Class<?> target) {
		wr = new WeakReference<Context>(context);
		list_view = list;
		this.target = target;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return list_view != null ? list_view.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is its own key, because instantiateItem returns the view itself.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(list_view.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list_view.get(position);
		container.addView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(wr.get(), target);
				// Pages must carry the product id under R.string.tag_id. A page without that tag
				// sends the string "null".
				intent.putExtra("id", String.valueOf(v.getTag(R.string.tag_id)));
				intent.putExtra("title", "");
				wr.get().startActivity(intent);
			}
		});
		return view;
	}
}
