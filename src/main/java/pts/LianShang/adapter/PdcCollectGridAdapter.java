/*
 * Binds a list of PdcCollectListItemBean to grid cells. Each cell shows an image, a name, a price
 * line, popularity and recent-sale text, plus a delete button that may be shown or hidden. Images
 * are sized from the screen width read in the constructor and loaded through the Universal Image
 * Loader singleton, fading in once per URI. setDeleteBtnVisible and setDeleteBtnInvisible switch
 * every cell's delete button at once. A click hands that cell's position to the
 * OnCollectListDeleteListener, and delete(pos) removes an entry and redraws. updata replaces the
 * list, addmore appends to it, and release empties it along with image caches.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pts.LianShang.data.PdcCollectListItemBean;
import pts.LianShang.pyw2749.R;
import pts.LianShang.util.StringUtils;

public class PdcCollectGridAdapter extends BaseAdapter {

	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	private DisplayMetrics displayMetrics;
	/**
	 * Screen width in pixels minus 20, read once from the default display in the constructor.
	 * Image cells are sized as fractions of it.
	 */
	private int dpwidth;
	private ImageLoader imageLoader;
	private List<PdcCollectListItemBean> list_collect;
	/**
	 * A single flag for the whole grid. getView reads it on every bind, so changing it and
	 * redrawing shows or hides all delete buttons together.
	 */
	private boolean isDelBtnVisible = false;
	private OnCollectListDeleteListener deleteListener;
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();

	/**
	 * Sets no list and no delete listener. getCount reports zero rows until updata supplies a
	 * list.
	 */
	public PdcCollectGridAdapter(Context context) {
		imageLoader = ImageLoader.getInstance();
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) wr.get().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels - 20;
	}

	public PdcCollectGridAdapter(Context context,
			List<PdcCollectListItemBean> list, OnCollectListDeleteListener listener) {
		imageLoader = ImageLoader.getInstance();
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) wr.get().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels - 20;

		list_collect = list;
		deleteListener = listener;
	}

	@Override
	public int getCount() {
		return list_collect != null ? list_collect.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list_collect.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_gridview_shop_collect_1, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image_item_shopcollect);
			viewHolder.btn_del = (Button) convertView
					.findViewById(R.id.btn_item_shopcollect);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.collect_title);
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.collect_address);
			viewHolder.name_tel = (TextView) convertView
					.findViewById(R.id.collect_name_tel);
			viewHolder.collect_chushou = (TextView) convertView
					.findViewById(R.id.collect_chushou);
			viewHolder.tv_price_yj = (TextView) convertView
					.findViewById(R.id.yuanjia);
			// Strike-through is applied once, when the cell is inflated, and stays on the TextView
			// across recycling, so the original price always appears crossed out.
			viewHolder.tv_price_yj.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.tv_price_yj.setVisibility(View.VISIBLE);
			// One click listener is attached per inflated cell. It reads the position from the
			// button's tag at click time, so a recycled cell reports its current row, not the row
			// it was created for.
			viewHolder.btn_del.setOnClickListener(new DeleteBtnOnClickListener());
			// Height is a quarter of dpwidth and width is dpwidth / 3.8, truncated. For example, a
			// 1080 px screen gives dpwidth 1060, a height of 265 and a width of 278 px.
			viewHolder.imageView.getLayoutParams().height = dpwidth / 4;
			viewHolder.imageView.getLayoutParams().width = (int) (dpwidth / 3.8);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (isDelBtnVisible) {
			viewHolder.btn_del.setVisibility(View.VISIBLE);
		} else {
			viewHolder.btn_del.setVisibility(View.GONE);
		}

		// The position is stored under a resource-id key on every bind, not only on inflation,
		// because the same button moves between rows as cells are recycled.
		viewHolder.btn_del.setTag(R.integer.tag_pos, position);

		PdcCollectListItemBean item = list_collect.get(position);
		if (item != null) {
			viewHolder.title.setText(item.getName());
			// The address view carries the current price, and its red color is set on each bind.
			viewHolder.address.setTextColor(Color.parseColor("#FC0000"));
			String yuanjia = StringUtils.getPrice(item.getYj_price());
			String youhuijia = StringUtils.getPrice(item.getPrice());
			// There are four cases, depending on which prices StringUtils.getPrice returns
			// non-empty. With both, the offer price shows and the original price appears struck
			// through beside it. With only one, that price shows alone and the struck-through view
			// is hidden. With neither, a fixed text replaces the price.
			if (!StringUtils.isEmpty(yuanjia)
					&& !StringUtils.isEmpty(youhuijia)) {
				viewHolder.address.setText("￥" + youhuijia);
				viewHolder.tv_price_yj.setVisibility(View.VISIBLE);
				viewHolder.tv_price_yj.setText("￥" + yuanjia);
			} else if (!StringUtils.isEmpty(yuanjia)
					&& StringUtils.isEmpty(youhuijia)) {
				viewHolder.address.setText("￥" + yuanjia);
				viewHolder.tv_price_yj.setVisibility(View.GONE);
			} else if (StringUtils.isEmpty(yuanjia)
					&& !StringUtils.isEmpty(youhuijia)) {
				viewHolder.address.setText("￥" + youhuijia);
				viewHolder.tv_price_yj.setVisibility(View.GONE);
			} else {
				//价格面议
				viewHolder.address.setText("价格面议");
				viewHolder.tv_price_yj.setVisibility(View.GONE);
			}
			viewHolder.name_tel.setText("人气:" + item.getRenqi());
			viewHolder.collect_chushou.setText("最近出售：" + item.getShiyong());

			// The image goes through the shared fade-in listener, so each URI animates only the
			// first time it loads.
			imageLoader.displayImage(item.getImg(), viewHolder.imageView,
					animateFirstDisplayListener);
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView imageView;
		private Button btn_del;
		private TextView title, address, name_tel, collect_chushou, tv_price_yj;
	}

	/**
	 * Both setters call notifyDataSetChanged so getView rebinds every visible cell with the new
	 * button visibility.
	 */
	public void setDeleteBtnVisible() {
		isDelBtnVisible = true;
		this.notifyDataSetChanged();
	}

	public void setDeleteBtnInvisible() {
		isDelBtnVisible = false;
		this.notifyDataSetChanged();
	}

	/**
	 * Clears the static fade-in history, the loader singleton's whole memory cache, and the list
	 * in place. That list is the caller's own reference, so the caller's list is emptied too. No
	 * redraw is requested.
	 */
	public void release() {
		AnimateFirstDisplayListener.displayedImages.clear();
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
		}
		if (list_collect != null) {
			list_collect.clear();
		}
	}

	/**
	 * Unlike addmore, this accepts null or empty input. Passing null makes getCount report zero
	 * and empties the grid on redraw.
	 */
	public void updata(List<PdcCollectListItemBean> list) {
		list_collect = null;
		list_collect = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends only when a list is already set; with none, the new entries are dropped.
	 */
	public void addmore(List<PdcCollectListItemBean> list) {
		if (list != null && list.size() > 0 && list_collect != null) {
			for (int i = 0; i < list.size(); i++) {
				list_collect.add(list.get(i));
			}
			this.notifyDataSetChanged();
		}
	}

	/**
	 * pos must be a valid index into the current list. remove(int) shifts later entries down, and
	 * the redraw re-tags each visible delete button with its new position. An empty or null list
	 * ignores the call.
	 */
	public void delete(int pos) {
		if (list_collect != null && list_collect.size() > 0) {
			list_collect.remove(pos);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Uses the same one-time fade-in as the news adapter but keeps its own static URI history, so
	 * an image already faded in there fades in again here.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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

	private class DeleteBtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Unboxes the position that getView stored on the button and passes it to the listener
			// given to the constructor.
			deleteListener.onDelete((Integer) v.getTag(R.integer.tag_pos));
		}
	}

	/**
	 * Callback through which the grid reports the position whose delete button was clicked.
	 */
	public interface OnCollectListDeleteListener {
		void onDelete(int pos);
	}

}
