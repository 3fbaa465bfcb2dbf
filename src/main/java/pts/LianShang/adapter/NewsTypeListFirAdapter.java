/*
 * Shows a list of NewsTypeItemBean as single-title rows, with one TextView per row reused through
 * a ViewHolder tag. With the one-argument constructor the list stays null, and getCount reports
 * that as zero rows; nothing here sets the list later.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import pts.LianShang.data.NewsTypeItemBean;
import pts.LianShang.pyw2749.R;

public class NewsTypeListFirAdapter extends BaseAdapter {

	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	private ArrayList<NewsTypeItemBean> list_newsType;
	
	public NewsTypeListFirAdapter(Context context) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
	}

	public NewsTypeListFirAdapter(Context context,ArrayList<NewsTypeItemBean> list){
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		list_newsType = list ;
	}
	@Override
	public int getCount() {
		// A null list yields zero rows, so getItem and getView are not asked for any position.
		return list_newsType != null?list_newsType.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list_newsType.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		// The title view is found once per inflated row and reused from the tag afterwards.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_listview_news_type_list_fir, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView)convertView.findViewById(R.id.tv_item_new_typelist_fir);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		NewsTypeItemBean itemBean = list_newsType.get(position);
		// A null entry is skipped, leaving the recycled row's previous title on screen.
		if(itemBean != null){
			viewHolder.tv_title.setText(itemBean.getName());
		}
		return convertView;
	}
	
	private class ViewHolder{
		public TextView tv_title ;
	}
}
