/*
 * Displays news entries from a list of NewsListItemBean as rows with a thumbnail, title, digest
 * and time, loading thumbnails through the Universal Image Loader singleton. The two-argument
 * constructor takes the caller's list and the loader. updata swaps the list, addmore appends to
 * it, and release empties it along with the loader's memory cache and the fade-in history. A
 * nested listener fades each image URI in only on its first successful load, tracking URIs in a
 * static list shared by every instance of this adapter.
 */
package pts.LianShang.adapter;

import android.content.Context;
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

import pts.LianShang.data.NewsListItemBean;
import pts.LianShang.pyw2749.R;

public class NewsTypeListSecAdapter extends BaseAdapter {

	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	private List<NewsListItemBean> list_newsListItemBeans;
	/**
	 * One listener serves all rows. Its URI history is static, so it outlives this adapter until
	 * release clears it.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader ;

	/**
	 * Sets only the context reference and inflater. The list stays null, which getCount reports as
	 * zero rows.
	 */
	public NewsTypeListSecAdapter(Context context) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
	}

	public NewsTypeListSecAdapter(Context context,
			List<NewsListItemBean> list_newsLists) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		list_newsListItemBeans = list_newsLists;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list_newsListItemBeans != null ? list_newsListItemBeans.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		return list_newsListItemBeans.get(position);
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
					R.layout.item_listview_news_type_list_sec, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image_item_news_typelist_sec);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_item_news_typelist_sec_1);
			viewHolder.tv_intro = (TextView) convertView
					.findViewById(R.id.tv_item_news_typelist_sec_2);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_item_news_typelist_sec_3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		NewsListItemBean newsListItemBean = list_newsListItemBeans.get(position);
		if (newsListItemBean != null) {
			// The loader is skipped when the photo URL is empty or null, and the ImageView then
			// keeps whatever image the recycled row last held.
			if (!TextUtils.isEmpty(newsListItemBean.getPhoto())) {
				imageLoader.displayImage(newsListItemBean.getPhoto(),
						viewHolder.imageView, animateFirstListener);
			}
			viewHolder.tv_title.setText(newsListItemBean.getName());
			viewHolder.tv_intro.setText(newsListItemBean.getDigest()) ;
			viewHolder.tv_time.setText(newsListItemBean.getTime()) ;
		}

		return convertView;
	}

	private class ViewHolder {
		public TextView tv_title;
		public TextView tv_intro;
		public TextView tv_time;
		public ImageView imageView;
	}

	/**
	 * Only a non-null, non-empty list replaces the current one, so an empty result leaves the old
	 * rows on screen.
	 */
	public void updata(List<NewsListItemBean> list) {
		if (list != null && list.size() > 0) {
			list_newsListItemBeans = null;
			list_newsListItemBeans = list;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Appends in place to the list given at construction or through updata. Null or empty input
	 * does nothing and skips the redraw.
	 */
	public void addmore(List<NewsListItemBean> list) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				list_newsListItemBeans.add(list.get(i));
			}
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Clears the static fade-in history, the loader singleton's whole memory cache, and the
	 * current list. Because that list is the caller's own reference, the caller's list is emptied
	 * too. No notifyDataSetChanged is sent.
	 */
	public void release(){
		AnimateFirstDisplayListener.displayedImages.clear() ;
		if(imageLoader!=null){
			imageLoader.clearMemoryCache() ;
			}
		if(list_newsListItemBeans != null){
			list_newsListItemBeans.clear();
		}
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		
		/**
		 * Collections.synchronizedList synchronizes each single call. contains is a linear scan of
		 * a LinkedList, so its cost grows with each distinct URI shown until release clears it.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A URI fades in over 300 ms only on its first completed load. Later loads of the same
			// URI, including on recycled rows, appear without animation, and loads with a null
			// bitmap are not recorded.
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
