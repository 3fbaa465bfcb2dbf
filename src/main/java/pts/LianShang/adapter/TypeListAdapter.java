/*
 * Shows product categories as rows holding a name and an image loaded by URL through the shared
 * ImageLoader. A row with no image URL cancels any pending load for its image view and clears the
 * picture. Without that, a recycled row could keep or later receive the image of the item it
 * showed before. Each image URI fades in only the first time it loads, tracked in a static list
 * that release() empties together with the loader's memory cache.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pts.LianShang.data.PdcTypeItemBean;
import pts.LianShang.pyw2749.R;

public class TypeListAdapter extends BaseAdapter {

	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	private TypedArray array_image;
	private TypedArray array_title;
	private ImageLoader imageLoader;
	/**
	 * The adapter holds the caller's list reference as given; no method here changes it.
	 */
	private List<PdcTypeItemBean> list_pdcTypeItemBeans;
	// 图片加载监听
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public TypeListAdapter(Context context) {
		wr = new WeakReference<Context>(context);
		array_image = wr.get().getResources()
				.obtainTypedArray(R.array.array_type_list);
		array_title = wr.get().getResources()
				.obtainTypedArray(R.array.array_type_listtitle);
		inflater = LayoutInflater.from(wr.get());
	}

	/**
	 * Only this constructor sets imageLoader, which getView and release use.
	 */
	public TypeListAdapter(Context context, List<PdcTypeItemBean> list) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		this.list_pdcTypeItemBeans = list;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows.
		return this.list_pdcTypeItemBeans == null ? 0 : list_pdcTypeItemBeans
				.size();
	}

	@Override
	public Object getItem(int position) {
		return list_pdcTypeItemBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_type,
					null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image_item_type);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_item_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so both the title and the image must be set for every item to
		// overwrite the previous contents.
		PdcTypeItemBean pdcTypeItemBean = list_pdcTypeItemBeans.get(position);
		if (pdcTypeItemBean != null) {
			viewHolder.tv_title.setText(pdcTypeItemBean.getName());
			// An empty or null URL skips loading. The cancel call stops an earlier, still-running
			// load from later filling this recycled row's image view.
			if (!TextUtils.isEmpty(pdcTypeItemBean.getImg())) {
				imageLoader.displayImage(pdcTypeItemBean.getImg(),
						viewHolder.imageView, animateFirstListener);
			} else {
				// 没有图片：不留上一项的图
				imageLoader.cancelDisplayTask(viewHolder.imageView);
				viewHolder.imageView.setImageDrawable(null);
			}
		}
		return convertView;
	}
	
	/**
	 * Only the image state is cleared; the category list is left as it is.
	 */
	public void release(){
		AnimateFirstDisplayListener.displayedImages.clear();
		if(imageLoader!=null){
			imageLoader.clearMemoryCache();
		}
	}
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * This history is separate from the one in SureOrderListAdapter, so an image that faded in
		 * there can still fade in here once.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap means the load produced nothing, so there is no animation and the URI
			// is not recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The 300 ms fade happens only once per URI until release() clears the
					// history.
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView tv_title;
	}
}
