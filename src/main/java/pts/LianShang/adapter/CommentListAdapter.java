/*
 * Feeds product comments into a ListView, one row per PdcCommentListItemBean, showing name, time,
 * text, a five-star rating and an optional merchant reply. The data comes from the constructor or
 * from three methods: updata swaps the whole list, addone puts one comment at the top and addmore
 * appends a page. Each of these calls notifyDataSetChanged so the list redraws. Rows are recycled
 * through a ViewHolder stored in the view's tag, so every bind sets each star image and the
 * visibility of both reply views again.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pts.LianShang.data.PdcCommentListItemBean;
import pts.LianShang.pyw2749.R;
import pts.LianShang.util.StringUtils;

public class CommentListAdapter extends BaseAdapter {
	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	private List<PdcCommentListItemBean> list_commentItemBeans;
	/**
	 * Screen width in pixels less 20, measured once when the adapter is built.
	 */
	private int dpwidth;
	private DisplayMetrics displayMetrics;

	public CommentListAdapter(Context context) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		displayMetrics = new DisplayMetrics();
		// Both constructors read the default display's metrics through the window service, so the
		// Context must still be alive at construction.
		WindowManager wm = (WindowManager) wr.get().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels - 20;
	}

	public CommentListAdapter(Context context,
			List<PdcCommentListItemBean> list) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) wr.get().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels - 20;
		list_commentItemBeans = list;
	}

	@Override
	public int getCount() {
		return list_commentItemBeans != null ? list_commentItemBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list_commentItemBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_comment, null);
			holder = new ViewHolder();
			holder.xing1 = (ImageView) convertView.findViewById(R.id.xing1);
			holder.xing2 = (ImageView) convertView.findViewById(R.id.xing2);
			holder.xing3 = (ImageView) convertView.findViewById(R.id.xing3);
			holder.xing4 = (ImageView) convertView.findViewById(R.id.xing4);
			holder.xing5 = (ImageView) convertView.findViewById(R.id.xing5);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_comment_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_item_comment_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_item_comment_content);
			holder.tv_ite = (TextView) convertView.findViewById(R.id.tv_ite);
			holder.huifu = (TextView) convertView.findViewById(R.id.huifu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PdcCommentListItemBean commentItemBean = list_commentItemBeans.get(position);
		if (commentItemBean != null) {
			holder.tv_name.setText(commentItemBean.getName());
			holder.tv_content.setText(commentItemBean.getPinglun());
			holder.tv_time.setText(commentItemBean.getTime());
			// num must hold a decimal integer; Integer.parseInt throws NumberFormatException on
			// null or on any other text.
			String num = commentItemBean.getNum();
			// Integer division halves the score. "7" gives 3 and lights three yellow stars, and
			// "10" or "11" give 5. "0", "1", anything from "12" up, and negative values fall to
			// the default, which shows all five stars gray.
			switch (Integer.parseInt(num)/2) {
			// Each case sets all five images, because a recycled row still shows the stars of the
			// comment it held before.
			case 1:
				holder.xing1.setImageResource(R.drawable.xing_yellow);
				holder.xing2.setImageResource(R.drawable.xing_gray);
				holder.xing3.setImageResource(R.drawable.xing_gray);
				holder.xing4.setImageResource(R.drawable.xing_gray);
				holder.xing5.setImageResource(R.drawable.xing_gray);
				break;
			case 2:
				holder.xing1.setImageResource(R.drawable.xing_yellow);
				holder.xing2.setImageResource(R.drawable.xing_yellow);
				holder.xing3.setImageResource(R.drawable.xing_gray);
				holder.xing4.setImageResource(R.drawable.xing_gray);
				holder.xing5.setImageResource(R.drawable.xing_gray);
				break;
			case 3:
				holder.xing1.setImageResource(R.drawable.xing_yellow);
				holder.xing2.setImageResource(R.drawable.xing_yellow);
				holder.xing3.setImageResource(R.drawable.xing_yellow);
				holder.xing4.setImageResource(R.drawable.xing_gray);
				holder.xing5.setImageResource(R.drawable.xing_gray);
				break;
			case 4:
				holder.xing1.setImageResource(R.drawable.xing_yellow);
				holder.xing2.setImageResource(R.drawable.xing_yellow);
				holder.xing3.setImageResource(R.drawable.xing_yellow);
				holder.xing4.setImageResource(R.drawable.xing_yellow);
				holder.xing5.setImageResource(R.drawable.xing_gray);
				break;
			case 5:
				holder.xing1.setImageResource(R.drawable.xing_yellow);
				holder.xing2.setImageResource(R.drawable.xing_yellow);
				holder.xing3.setImageResource(R.drawable.xing_yellow);
				holder.xing4.setImageResource(R.drawable.xing_yellow);
				holder.xing5.setImageResource(R.drawable.xing_yellow);
				break;
			default:
				holder.xing1.setImageResource(R.drawable.xing_gray);
				holder.xing2.setImageResource(R.drawable.xing_gray);
				holder.xing3.setImageResource(R.drawable.xing_gray);
				holder.xing4.setImageResource(R.drawable.xing_gray);
				holder.xing5.setImageResource(R.drawable.xing_gray);
				break;
			}
			String huifu = commentItemBean.getHuifu();
			// With no reply, both the label and the reply text are hidden. Otherwise both are
			// shown again, since a recycled row may have hidden them.
			if(StringUtils.isEmpty(huifu)){
				holder.huifu.setVisibility(View.GONE);
				holder.tv_ite.setVisibility(View.GONE);
			}else {
				holder.huifu.setVisibility(View.VISIBLE);
				holder.tv_ite.setVisibility(View.VISIBLE);
				holder.tv_ite.setText("商家回复：");
				holder.huifu.setText(huifu.trim());
			}
		}

		return convertView;
	}
	/**
	 * A null or empty list is ignored, so this method cannot clear the adapter. A non-empty list
	 * is kept by reference, not copied.
	 */
	public void updata(List<PdcCommentListItemBean> list){
		if(list != null && list.size() >0){
			this.list_commentItemBeans = null;
			this.list_commentItemBeans = list;
			this.notifyDataSetChanged();
		}
	}
	/**
	 * Inserts at index 0 so the new comment shows first, and creates the list on first use. A null
	 * comment does nothing.
	 */
	public void addone(PdcCommentListItemBean commentListItemBean){
		if(commentListItemBean != null){
			if(this.list_commentItemBeans == null){
				this.list_commentItemBeans = new ArrayList<PdcCommentListItemBean>();
			}
			this.list_commentItemBeans.add(0, commentListItemBean);
			this.notifyDataSetChanged();
		}
	}
	/**
	 * Appends the items in the given order after the existing ones. Null or empty input is ignored
	 * and triggers no redraw.
	 */
	public void addmore(List<PdcCommentListItemBean> list){
		if(list != null && list.size() > 0){
			if(this.list_commentItemBeans == null){
				this.list_commentItemBeans = new ArrayList<PdcCommentListItemBean>();
			}
			for(int i=0;i<list.size();i++){
				this.list_commentItemBeans.add(list.get(i));
			}
			this.notifyDataSetChanged();
		}
	}
	/**
	 * Holds the views found once at inflation, so later binds skip findViewById.
	 */
	private class ViewHolder {
		public ImageView xing2;
		public ImageView xing3;
		public ImageView xing4;
		public ImageView xing5;
		public TextView tv_content;
		public TextView tv_time;
		public TextView tv_name;
		public ImageView xing1;
		public TextView huifu;
		public TextView tv_ite;
	}
}
