/*
 * Fills a ListView with a fixed set of rows built from two typed-array resources, one of images
 * and one of titles. The constructor loads both arrays once. getCount takes the row count from the
 * image array. getView pairs the image and the title at the same index in a recycled row view.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import pts.LianShang.pyw2749.R;

public class MemberContentListAdapter extends BaseAdapter {

	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	private TypedArray array_imgs, array_title;

	public MemberContentListAdapter(Context context) {
		
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		array_imgs = wr.get().getResources()
				.obtainTypedArray(R.array.array_member_content_image);
		array_title = wr.get().getResources()
				.obtainTypedArray(R.array.array_member_content_title);
	}

	@Override
	public int getCount() {
		// The row count comes from the image array alone. The title array is read at the same
		// indexes, so it is expected to be at least as long.
		return array_imgs.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a data object, so callers only get the index
		// back.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up only when a new row is inflated. A recycled convertView brings
		// its ViewHolder back through the tag, which skips findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_member_content, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image_item_member_content);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_item_member_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Both values come from the same slot of each array: position 2 shows the third image with
		// the third title.
		viewHolder.imageView.setImageDrawable(array_imgs.getDrawable(position));
		viewHolder.tv_title.setText(array_title.getString(position));
		
		return convertView;
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView tv_title;
	}
}
