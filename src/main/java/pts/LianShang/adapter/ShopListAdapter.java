/*
 * Binds shop items into list rows showing a logo, name, address and operate text, reusing recycled
 * rows through a ViewHolder kept in each row's tag. Each logo is square and sized from the screen
 * width once per inflated row. It is loaded through the ImageLoader singleton with a fade-in on a
 * URI's first display, or replaced by a default picture when the item has no logo. updata swaps
 * the data, addmore appends to it, and release frees images and clears the list.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pts.LianShang.data.ShopListItemBean;
import pts.LianShang.pyw2749.R;

/**
 * 商户列表Adapter
 */
public class ShopListAdapter extends BaseAdapter {
	/** Context */
	private WeakReference<Context> wr;
	/** LayoutInflater */
	private LayoutInflater inflater;
	/** 展示时图片加载动画 */
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();
	/** 数据集合 */
	private List<ShopListItemBean> list_itemBeans;
	/** 异步加载图片 */
	private ImageLoader imageLoader;
	/** 屏幕信息 */
	private DisplayMetrics displayMetrics;
	/** 当前屏幕像素 */
	private int dpwidth;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public ShopListAdapter(Context context) {
		// Sets the inflater and dpwidth but not the list or ImageLoader, so getCount is 0 until
		// updata or addmore supplies data.
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) wr.get().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		// A 720-pixel-wide screen gives 700.
		dpwidth = displayMetrics.widthPixels - 20;
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param list
	 */
	public ShopListAdapter(Context context, List<ShopListItemBean> list) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) wr.get().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels - 20;
		imageLoader = ImageLoader.getInstance();
		this.list_itemBeans = list;
	}

	@Override
	public int getCount() {
		return list_itemBeans != null ? list_itemBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list_itemBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_shop, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image_item_shop);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_item_shop_title);
			viewHolder.tv_place = (TextView) convertView
					.findViewById(R.id.tv_item_shop_place);
			viewHolder.tv_industry = (TextView) convertView
					.findViewById(R.id.tv_item_shop_industry);
			// The cast needs the ImageView's parent in this row layout to be a RelativeLayout, or
			// it throws ClassCastException. With dpwidth 700, both sides become (int)(700 / 3.8) =
			// 184 pixels.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.imageView
					.getLayoutParams();
			params.width = (int) (dpwidth / 3.8);
			params.height = (int) (dpwidth / 3.8);
			viewHolder.imageView.setLayoutParams(params);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ShopListItemBean itemBean = list_itemBeans.get(position);
		if (itemBean != null) {
			// An empty logo gets the default picture set explicitly, which also replaces any image
			// a recycled row still shows.
			if (!TextUtils.isEmpty(itemBean.getLogo())) {
				imageLoader.displayImage(itemBean.getLogo(),
						viewHolder.imageView, animateFirstDisplayListener);
			} else {
				viewHolder.imageView.setImageDrawable(wr.get().getResources()
						.getDrawable(R.drawable.default_head_pic));
			}
			viewHolder.tv_title.setText(itemBean.getName());
			viewHolder.tv_place.setText(itemBean.getAddress());
			viewHolder.tv_industry.setText(itemBean.getOperate());
		}
		return convertView;
	}

	/**
	 * 更新列表数据
	 * 
	 * @param list
	 */
	public void updata(List<ShopListItemBean> list) {
		// Null is accepted and makes getCount 0.
		list_itemBeans = null;
		list_itemBeans = list;
		notifyDataSetChanged();
	}

	/**
	 * 添加更多数据到集合
	 * 
	 * @param list
	 */
	public void addmore(List<ShopListItemBean> list) {
		// Adds into the current list object, creating an ArrayList when there is none, so a list
		// handed in earlier grows as well; null or empty input does nothing.
		if (list != null && list.size() > 0) {
			if (list_itemBeans == null) {
				list_itemBeans = new ArrayList<ShopListItemBean>();
			}
			for (int i = 0; i < list.size(); i++) {
				list_itemBeans.add(list.get(i));
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// The ImageLoader cache is cleared only when this instance has a loader; the data list is
		// emptied in place.
		AnimateFirstDisplayListener.displayedImages.clear();
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
		}
		if (list_itemBeans != null) {
			list_itemBeans.clear();
		}
	}

	/**
	 * item容器
	 */
	private class ViewHolder {
		public ImageView imageView;
		public TextView tv_title;
		public TextView tv_place;
		public TextView tv_industry;
	}

	/**
	 * 图像加载展示监听
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * One synchronized record for every instance of this adapter, so loader callbacks on
		 * different threads share it under a lock.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// No bitmap means no animation; each URI fades in for 300 ms once, until release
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
