/*
 * Binds a list of NearMeBean entries to list rows, each showing a logo, name, address, distance
 * and amount. The list reference is held rather than copied, so updateListView swaps it and asks
 * the view to redraw. getView recycles rows through a holder stored in the row's tag, so child
 * views are looked up only when a row is first inflated.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import pts.LianShang.data.NearMeBean;
import pts.LianShang.pyw2749.R;

/**
 * 我的附近的ListView
 */
public class WodefujinAdapter extends BaseAdapter {
    /**
     * Shared with the caller and read by getCount and getView on every call, so it has to be
     * non-null; changes to it only show after updateListView or notifyDataSetChanged.
     */
    private List<NearMeBean> mList;
    private LayoutInflater inflater;
    private Context mContext;

    public WodefujinAdapter(Context mContext, List<NearMeBean> list) {
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = mContext;
        this.mList = list;
    }

    /**
     * Replaces the reference and calls notifyDataSetChanged so the list view asks getCount again
     * and rebinds the visible rows.
     */
    public void updateListView(List<NearMeBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override 
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id points to whatever entry sits at that index
        // after updateListView.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder = null;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // child views are cached in a holder stored as the tag.
        if (null == convertView) {
            holder = new HolderView();
            convertView = inflater.inflate(R.layout.wodefujin_list_item, null);
            holder.wodefujin_list_image = (ImageView) convertView.findViewById(R.id.wodefujin_list_image);
            holder.wodefujin_list_name = (TextView) convertView.findViewById(R.id.wodefujin_list_name);
            holder.wodefujin_list_details = (TextView) convertView.findViewById(R.id.wodefujin_list_details);
            holder.wodefujin_list_distance = (TextView) convertView.findViewById(R.id.wodefujin_list_distance);
            holder.wodefujin_list_amounts = (TextView) convertView.findViewById(R.id.wodefujin_list_amounts);// 打折/金额

            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        // Text and image are bound on every call, recycled or not, so a reused row never keeps the
        // previous entry's values.
        holder.wodefujin_list_name.setText(mList.get(position).getName());
        holder.wodefujin_list_details.setText(mList.get(position).getAddress());
        holder.wodefujin_list_distance.setText(mList.get(position).getDistance());
        holder.wodefujin_list_amounts.setText(mList.get(position).getAmounts());
        // 图片
        ImageLoader.getInstance().displayImage(mList.get(position).getLogo(), holder.wodefujin_list_image);

        return convertView;
    }

    /**
     * Caches the child views found once per inflated row so later binds skip findViewById.
     */
    private class HolderView {
        private TextView wodefujin_list_name;
        private TextView wodefujin_list_details;
        private TextView wodefujin_list_distance;
        private TextView wodefujin_list_amounts;
        private ImageView wodefujin_list_image;
    }

}
