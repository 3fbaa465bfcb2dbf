package pts.LianShang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;

import pts.LianShang.pyw2749.R;
import pts.LianShang.pyw2749.ShopDetailActivity;

/**
 * 首页商户展示轮播，点击进入商家详情(图片的tag_id为商家id)
 */
public class HomePromotionPageAdapter extends PagerAdapter {

	private WeakReference<Context> wr;
	private List<ImageView> list_promotion;

	public HomePromotionPageAdapter(Context context, List<ImageView> list) {
		wr = new WeakReference<Context>(context);
		list_promotion = list;
	}

	@Override
	public int getCount() {
		return list_promotion != null ? list_promotion.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(list_promotion.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = list_promotion.get(position);
		container.addView(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(wr.get(), ShopDetailActivity.class);
				intent.putExtra("id", String.valueOf(v.getTag(R.string.tag_id)));
				intent.putExtra("title", "");
				wr.get().startActivity(intent);
			}
		});
		return imageView;
	}
}
