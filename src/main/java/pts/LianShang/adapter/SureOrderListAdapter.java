/*
 * Shows the items of an order being confirmed: image, title, price, quantity, and spec/colour text
 * when either is present. Images load through the shared ImageLoader. The first time each image
 * URI finishes loading it fades in; later displays of that URI appear without animation. Known
 * URIs are kept in a static list shared by every instance of this adapter, until release() clears
 * it. updata replaces the list and addmore appends to it, and both ignore null or empty input.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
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

import pts.LianShang.data.SureOrderListItemBean;
import pts.LianShang.pyw2749.R;
import pts.LianShang.util.StringUtils;

public class SureOrderListAdapter extends BaseAdapter {

	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	/**
	 * This is the caller's list object, so addmore and release change that list directly.
	 */
	private List<SureOrderListItemBean> list_itemBeans;

	// 图片加载监听
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public SureOrderListAdapter(Context context) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		// This constructor leaves the list null; getCount then reports zero until updata or
		// addmore supplies items.
		imageLoader = ImageLoader.getInstance();
	}

	public SureOrderListAdapter(Context context,
			List<SureOrderListItemBean> list) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		this.list_itemBeans = list;
		imageLoader = ImageLoader.getInstance();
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
			convertView = inflater
					.inflate(R.layout.item_listview_sureorder, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image_item_sureorder);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_item_sureorder_title);
			viewHolder.tv_num = (TextView) convertView
					.findViewById(R.id.tv_item_sureorder_number);
			viewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_item_sureorder_price);
			viewHolder.guige = (TextView) convertView
					.findViewById(R.id.guige);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The position comes from the list view and is assumed to be within the list bounds.
		SureOrderListItemBean itemBean=list_itemBeans.get(position);
		if (itemBean != null) {
			//商品标题
			viewHolder.tv_title.setText(itemBean.getName());
			//商品价格
			String mStr=StringUtils.getPrice(itemBean.getPrice());
			// Empty output from StringUtils.getPrice selects the negotiable-price text; otherwise
			// the row shows a yuan sign before the price.
			if(!StringUtils.isEmpty(mStr)){
				viewHolder.tv_price.setText("￥"+itemBean.getPrice());
			}else{
				viewHolder.tv_price.setText("价格面议");
			}
			//商品数量
			viewHolder.tv_num.setText("数量:"+itemBean.getNum());
			//判断规格、颜色是否存在
			String guige=itemBean.getGuige();
			// getYanse() must not return null, because trim() is called on it.
			String yanse=itemBean.getYanse().trim();
			if(StringUtils.isEmpty(guige)&&StringUtils.isEmpty(yanse)){
				viewHolder.guige.setVisibility(View.GONE);
			}else{
				viewHolder.guige.setVisibility(View.VISIBLE);
				// The "&nbsp;" is turned into a non-breaking space by Html.fromHtml, keeping the
				// spec and colour apart on one line.
				viewHolder.guige.setText(Html.fromHtml(guige+"&nbsp;"+yanse));
			}
			//加载图片
			imageLoader.displayImage(itemBean.getImg(), viewHolder.imageView,animateFirstListener);
		}
		return convertView;
	}
	
	/////////////////////////////内部方法///////////////////////////////
	
	public List<SureOrderListItemBean> getListContent(){
		return list_itemBeans;
	}
	
	//更新适配器数据
	public void updata(List<SureOrderListItemBean> list){
		// The new list replaces the reference without clearing the old one, and empty input leaves
		// the current rows unchanged.
		if(list!=null&&list.size()>0){
			list_itemBeans=null;
			list_itemBeans=list;
			notifyDataSetChanged();
		}
	}
			
	//加载更多
	public void addmore(List<SureOrderListItemBean> list){
		if(list!=null&&list.size()>0){
			// The list is created on demand, so addmore works even when the adapter started
			// without one.
			if(list_itemBeans==null){
				list_itemBeans=new ArrayList<SureOrderListItemBean>();
			}
			for(int i=0;i<list.size();i++){
				list_itemBeans.add(list.get(i));
			}
			notifyDataSetChanged();
		}
	}
			
	//切记释放内存
	public void release(){
		// Clearing the static history makes each image fade in again the next time it loads. This
		// affects every instance of this adapter class.
		AnimateFirstDisplayListener.displayedImages.clear();
		if(imageLoader!=null){
			imageLoader.clearMemoryCache();
		}
		if(list_itemBeans!=null){
			list_itemBeans.clear();
		}
	}

	///////////////////////////////////////////内部类/////////////////////////////////
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * The list is static and synchronized. It grows by one entry for each new URI that
		 * finishes loading, and contains() scans it in order.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed or empty load passes a null bitmap, so no animation runs and the URI is not
			// recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade runs for 300 ms and happens only when the URI is not yet in
					// displayedImages; the URI is then recorded.
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView tv_title;
		public TextView guige;
		public TextView tv_num;
		public TextView tv_price;
	}

}
