/*
 * Lists logistics addresses in a ListView, with a single-choice delete toggle on each row. Tapping
 * a row's toggle marks only that bean as chosen, clears the others and records its index; del then
 * removes that index and resets the record. Data enters through the constructor, through
 * updataList, which replaces the list, or through addMore, which appends. Each change calls
 * notifyDataSetChanged to redraw.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pts.LianShang.data.LogisticsAddressListItemBean;
import pts.LianShang.pyw2749.R;

public class LogisticListAdapter extends BaseAdapter {
	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	private List<LogisticsAddressListItemBean> list_address;
	
	public LogisticListAdapter(Context context) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
	}

	public LogisticListAdapter(Context context,List<LogisticsAddressListItemBean> list) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		list_address = list;
	}
	
	@Override
	public int getCount() {
		return list_address != null ? list_address.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list_address.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_listview_logistics_manger, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_logistic_name);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_item_logistic_address);
			holder.btn_isDelete = (ImageView) convertView.findViewById(R.id.btn_item_logistic_isdelete);
			// The listener is attached once per inflated view. The row position it needs comes
			// from the tag set on each bind below.
			holder.btn_isDelete.setOnClickListener(new IsDeleteBtnOnClickListener());
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, because a recycled view would otherwise report the position of the
		// row it last showed.
		holder.btn_isDelete.setTag(R.integer.tag_pos,position);
		LogisticsAddressListItemBean itemBean = list_address.get(position);
		if(itemBean != null){
			if(!TextUtils.isEmpty(itemBean.getTel())){
				// With a phone number the line reads the name, a full-width comma, then the
				// number; without one it shows only the name.
				holder.tv_name.setText(itemBean.getName() + "，" + itemBean.getTel());
			}else {
				holder.tv_name.setText(itemBean.getName());
			}
			holder.tv_address.setText(itemBean.getAddress());
			// The chosen row shows choose_on and every other row shows choose_off.
			if(!itemBean.isDel()){
				holder.btn_isDelete.setImageDrawable(wr.get().getResources().getDrawable(R.drawable.choose_off));
			}else {
				holder.btn_isDelete.setImageDrawable(wr.get().getResources().getDrawable(R.drawable.choose_on));
			}
		}
		return convertView;
	}
	//只有3个字段
	private class ViewHolder{
		public TextView tv_name;
		public TextView tv_address;
		public ImageView btn_isDelete;
	}
	/**
	 * Null or empty input is ignored. Otherwise the caller's list becomes the adapter's data
	 * itself.
	 */
	public void updataList(List<LogisticsAddressListItemBean> list){
		if(list != null && list.size() >0){
			if(list_address == null){
				list_address = new ArrayList<LogisticsAddressListItemBean>();
			}
			list_address = list;
			this.notifyDataSetChanged();
		}
	}
	/**
	 * Appends the items in order, creating the list if none was set.
	 */
	public void addMore(List<LogisticsAddressListItemBean> list){
		if(list != null && list.size() >0){
			if(list_address == null){
				list_address = new ArrayList<LogisticsAddressListItemBean>();
			}
			for(int i=0;i<list.size();i++){
				list_address.add(list.get(i));
			}
			this.notifyDataSetChanged();
		}
	}
	/**
	 * Index of the row picked for deletion, or -1 when no row is picked.
	 */
	private int pos_del = -1;
	/**
	 * Does nothing unless a row is picked. Example: with three addresses and row 1 picked, row 1
	 * is removed, the other two stay unpicked and pos_del returns to -1.
	 */
	public void del(){
		if(list_address != null && list_address.size() > 0 && pos_del != -1){
			list_address.remove(pos_del);
			pos_del = -1;
			this.notifyDataSetChanged();
		}
	}
	public void setDelPos(int pos_del){
		this.pos_del = pos_del;
	}
	public int getDelPos(){
		return this.pos_del;
	}
	/**
	 * 点击选中要删除的地址
	 */
	private class IsDeleteBtnOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Reads the tag set in getView. An index past the end of the list changes no flags,
			// though the list still redraws.
			int pos = (Integer) v.getTag(R.integer.tag_pos);
			if(list_address != null && pos < list_address.size()){
				// One pass sets exactly one item's flag to true and every other flag to false,
				// which gives single selection.
				for(int i=0;i<list_address.size();i++){
					if(pos == i){
						list_address.get(i).setDel(true);
						setDelPos(pos);
					}else {
						list_address.get(i).setDel(false);
					}
				}
			}
			notifyDataSetChanged();
		}
	}
}
