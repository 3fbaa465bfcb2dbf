/*
 * Builds the merchant showcase pager adapter by handing the context, the image views and
 * ShopDetailActivity.class to HomeActivityPageAdapter.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

import pts.LianShang.pyw2749.ShopDetailActivity;

/**
 * 首页商户展示轮播，点击进入商家详情(图片的tag_id为商家id)
 */
public class HomePromotionPageAdapter extends HomeActivityPageAdapter {

	public HomePromotionPageAdapter(Context context, List<ImageView> list) {
		super(context, list, ShopDetailActivity.class);
	}
}
