/*
 * Fills product list rows from PdcListItemBean items, reusing recycled rows through a ViewHolder
 * kept in each row's tag. Each bind loads the item image asynchronously through the ImageLoader
 * singleton and picks how to show the two price values. It also writes the sales and popularity
 * lines. updata swaps in a new list, addmore appends to the current one, and release clears images
 * and data. The fade-in record of already shown image URIs is static, so every instance of this
 * adapter shares it.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pts.LianShang.data.PdcListItemBean;
import pts.LianShang.pyw2749.R;
import pts.LianShang.util.StringUtils;

public class ProductListAdapter extends BaseAdapter {
	/** Context */
	private WeakReference<Context> wr;
	/** LayoutInflater */
	private LayoutInflater inflater;
	/** 数据集 */
	private List<PdcListItemBean> list_pdcListItemBeans;
	/** 异步加载图片 */
	private ImageLoader imageLoader;
	/** 重新加载显示图片监听 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Leaves the data list null, so getCount reports 0 until updata or addmore supplies items.
	 */
	public ProductListAdapter(Context context) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		imageLoader = ImageLoader.getInstance();
	}

	public ProductListAdapter(Context context, List<PdcListItemBean> list) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		this.list_pdcListItemBeans = list;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list_pdcListItemBeans != null ? list_pdcListItemBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list_pdcListItemBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row is inflated only when no recycled view is offered; its child views are looked up
		// once, stored in a ViewHolder on the row's tag, and read back from the tag in the else
		// branch.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_product_list,
					null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image_item_product_list);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_item_product_list_title);
			viewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_item_product_list_price);
			viewHolder.tv_sale = (TextView) convertView
					.findViewById(R.id.tv_item_product_list_shouchu);
			viewHolder.tv_moods = (TextView) convertView
					.findViewById(R.id.tv_item_product_list_renqi);
			viewHolder.tv_price_yj = (TextView) convertView
					.findViewById(R.id.tv_item_product_list_price_yj);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PdcListItemBean pdcListItemBean = list_pdcListItemBeans.get(position);
		if (pdcListItemBean != null) {
			// The listener fades the image in only the first time its URI is displayed.
			imageLoader.displayImage(pdcListItemBean.getImg(),
					viewHolder.imageView, animateFirstListener);
			viewHolder.tv_title.setText(pdcListItemBean.getName());
			// Applied on every bind, since a recycled row may come from a different item.
			viewHolder.tv_price_yj.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			String yuanjia=StringUtils.getPrice(pdcListItemBean.getPrice_yj());
			String youhuijia=StringUtils.getPrice(pdcListItemBean.getPrice());
			// When both formatted values are non-empty, the getPrice value is the main price and
			// the getPrice_yj value shows struck through beside it. With only one of them, that
			// one is shown alone. Each branch sets the struck view's visibility because a recycled
			// row keeps whatever visibility it had before.
			if (!StringUtils.isEmpty(yuanjia)&&!StringUtils.isEmpty(youhuijia)) {
				viewHolder.tv_price.setText("￥" + youhuijia);
				viewHolder.tv_price_yj.setVisibility(View.VISIBLE);
				viewHolder.tv_price_yj.setText("￥" + yuanjia);
			}else if(!StringUtils.isEmpty(yuanjia)&&StringUtils.isEmpty(youhuijia)){
				viewHolder.tv_price.setText("￥" + yuanjia);
				viewHolder.tv_price_yj.setVisibility(View.GONE);
			}else if(StringUtils.isEmpty(yuanjia)&&!StringUtils.isEmpty(youhuijia)){
				viewHolder.tv_price.setText("￥" + youhuijia);
				viewHolder.tv_price_yj.setVisibility(View.GONE);
			}
			else{
				// Shown when both formatted prices are empty.
				viewHolder.tv_price.setText("价格面议");
				viewHolder.tv_price_yj.setVisibility(View.GONE);
			}
			viewHolder.tv_sale.setText("最近售出:" + pdcListItemBean.getShiyong());
			viewHolder.tv_moods.setText("人气:" + pdcListItemBean.getRenqi());
		}
		return convertView;
	}

	/**
	 * Only a non-empty list replaces the data; null or empty input is ignored, so this cannot
	 * clear the rows.
	 */
	public void updata(List<PdcListItemBean> list) {
		if (list != null && list.size() > 0) {
			list_pdcListItemBeans = null;
			list_pdcListItemBeans = list;
			notifyDataSetChanged();
		}
	}

	/**
	 * Adds into the current list object, creating an ArrayList if there is none. That object is
	 * the one passed in earlier, so the caller's list grows too. Null or empty input does nothing.
	 */
	public void addmore(List<PdcListItemBean> list) {
		if (list != null && list.size() > 0) {
			if (list_pdcListItemBeans == null) {
				list_pdcListItemBeans = new ArrayList<PdcListItemBean>();
			}
			for (int i = 0; i < list.size(); i++) {
				list_pdcListItemBeans.add(list.get(i));
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Clears the shared fade-in record and the ImageLoader singleton's memory cache, then empties
	 * the data list in place, which also empties the list the caller handed in.
	 */
	public void release() {
		AnimateFirstDisplayListener.displayedImages.clear();
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
		}
		if (list_pdcListItemBeans != null) {
			list_pdcListItemBeans.clear();
		}
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView tv_title;
		public TextView tv_price;
		public TextView tv_moods;
		public TextView tv_sale;
		public TextView tv_price_yj;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * One synchronized list for every instance, so loader callbacks on different threads go
		 * through its lock; contains scans it from start to end.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Without a bitmap nothing animates; each URI fades in for 300 ms once, until release
			// clears the record.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
