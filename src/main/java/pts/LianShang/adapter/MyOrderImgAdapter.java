/*
 * Feeds a list-style widget with one ImageView per image address: getCount sizes the list from the
 * address array, and getView inflates or reuses a row and hands the address to the shared
 * ImageLoader for loading.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import pts.LianShang.pyw2749.R;

/**
 * 我的订单中一个订单的商品图片(Gallery)
 */
public class MyOrderImgAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/** 图片地址 */
	private String[] imgs;
	private ImageLoader imageLoader;

	public MyOrderImgAdapter(Context context, String[] imgs) {
		inflater = LayoutInflater.from(context);
		this.imgs = imgs;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// A null array counts as zero items rather than throwing.
		return imgs != null ? imgs.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return imgs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With attachToRoot false, the caller adds the returned view, so inflate only borrows
			// the parent's layout params.
			convertView = inflater.inflate(R.layout.order_img, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.order_img);
		imageLoader.displayImage(imgs[position], imageView);
		return convertView;
	}
}
