/*
 * Shows comments from a list of NewsCommentListItemBean in a ListView. Each row has a name, time
 * and text, plus an optional reply block made of a label and the reply text. The list may start
 * null, which gives no rows. updata, addone and addmore replace or grow it, and each calls
 * notifyDataSetChanged so the ListView redraws. The adapter keeps the caller's list reference
 * rather than a copy, so addone and addmore change that list in place.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pts.LianShang.data.NewsCommentListItemBean;
import pts.LianShang.pyw2749.R;
import pts.LianShang.util.StringUtils;

public class NewsCommentListAdapter extends BaseAdapter {

	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	private DisplayMetrics displayMetrics;
	private int dpwidth;
	private List<NewsCommentListItemBean> list_commentItemBeans ;
	
	/**
	 * Creates an adapter with no list. getCount returns 0 until updata, addone or addmore supplies
	 * one.
	 */
	public NewsCommentListAdapter(Context context) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) wr.get().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels - 20;
	}

	public NewsCommentListAdapter(Context context,List<NewsCommentListItemBean> list) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) wr.get().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels - 20;
		
		list_commentItemBeans = list;
	}	

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before any comments
		// arrive.
		return list_commentItemBeans!=null?list_commentItemBeans.size():0 ;
	}

	@Override
	public Object getItem(int position) {
		return list_commentItemBeans.get(position) ;
	}

	@Override
	public long getItemId(int position) {
		return position ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		// The five child views are found only on inflation. Recycled rows reuse the ViewHolder
		// kept in the tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_listview_news_comment, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_item_comment_name);
			viewHolder.tv_time = (TextView)convertView.findViewById(R.id.tv_item_comment_time);
			viewHolder.tv_content = (TextView)convertView.findViewById(R.id.tv_item_comment_content);
			viewHolder.tv_ite = (TextView) convertView.findViewById(R.id.tv_ite);
			viewHolder.huifu = (TextView) convertView.findViewById(R.id.huifu);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		NewsCommentListItemBean newsCommentListItemBean = list_commentItemBeans.get(position) ;
		// A null entry skips all binding, so the row keeps whatever the recycled view last showed.
		if(newsCommentListItemBean != null){
			viewHolder.tv_name.setText(newsCommentListItemBean.getName());
			viewHolder.tv_content.setText(newsCommentListItemBean.getPinglun());
			viewHolder.tv_time.setText(newsCommentListItemBean.getTime());
			String huifu = newsCommentListItemBean.getHuifu();
			// Both reply views are set in each branch because rows are recycled. A row that showed
			// a reply must hide it again when reused for a comment without one. Reply text is
			// trimmed before display.
			if (StringUtils.isEmpty(huifu)) {
				viewHolder.huifu.setVisibility(View.GONE);
				viewHolder.tv_ite.setVisibility(View.GONE);
			} else {
				viewHolder.huifu.setVisibility(View.VISIBLE);
				viewHolder.tv_ite.setVisibility(View.VISIBLE);
				viewHolder.tv_ite.setText("商家回复：");
				viewHolder.huifu.setText(huifu.trim());
			}
		}
		return convertView;
	}


	private class ViewHolder{
		public TextView tv_name ;
		public TextView tv_time ;
		public TextView tv_content ;
		public TextView tv_ite;
		public TextView huifu;
	}
	
	
	/**
	 * The list is replaced only when the new one is non-null and non-empty. An empty or null list
	 * is ignored, so updata cannot clear the comments.
	 */
	public void updata(List<NewsCommentListItemBean> list){
		if(list != null && list.size()>0){
			list_commentItemBeans = null;
			list_commentItemBeans = list;
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Inserts one comment at index 0 so the newest appears first, creating the list if none
	 * exists. A null bean changes nothing and skips the redraw.
	 */
	public void addone(NewsCommentListItemBean bean) {
		if(bean != null){
			if(list_commentItemBeans==null){
				list_commentItemBeans = new ArrayList<NewsCommentListItemBean>();
			}
			list_commentItemBeans.add(0, bean);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Appends each entry in order at the end, creating the list when absent. Null or empty input
	 * leaves the list untouched and skips the redraw.
	 */
	public void addmore(List<NewsCommentListItemBean> list) {
		if(list != null && list.size()>0){
			if(list_commentItemBeans==null){
				list_commentItemBeans = new ArrayList<NewsCommentListItemBean>();
			}
			for(int i=0; i< list.size();i++){
				list_commentItemBeans.add(list.get(i));
			}
			this.notifyDataSetChanged();
		}
	}

}
