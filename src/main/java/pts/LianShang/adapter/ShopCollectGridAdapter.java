/*
 * Backs a grid of collected shops; each cell shows a logo, name, address and contact line, and has
 * a delete button. The button's visibility follows one adapter-wide flag, and switching the flag
 * redraws every cell. Tapping a cell's button passes that cell's position to the
 * OnCollectListDeleteListener given to the constructor; delete(pos) removes the item at that
 * position and refreshes. Logos load through the ImageLoader singleton and fade in the first time
 * each URI is shown, with the shown URIs recorded in a static list shared by all instances.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

import pts.LianShang.data.ShopCollectListItemBean;
import pts.LianShang.pyw2749.R;
import pts.LianShang.util.StringUtils;

public class ShopCollectGridAdapter extends BaseAdapter {
    /** Context */
    private WeakReference<Context> wr;
    /** LayoutInflater */
    private LayoutInflater inflater;
    /** 展示时图片加载动画 */
    private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();
    /** 数据集 */
    private List<ShopCollectListItemBean> list_collect;
    /** 屏幕信息 */
    private DisplayMetrics displayMetrics;
    private ImageLoader imageLoader;
    private int dpwidth;
    private int count;
    private boolean isDelBtnVisible = false;
    /** 收藏列表项删除监听 */
    private OnCollectListDeleteListener deleteListener;

    public interface OnCollectListDeleteListener {
        public void onDelete(int pos);
    }

    /**
     * Sets only the inflater and dpwidth; the list, ImageLoader and delete listener stay unset, so
     * getCount is 0 until updata supplies a list.
     */
    public ShopCollectGridAdapter(Context context) {
        wr = new WeakReference<Context>(context);
        inflater = LayoutInflater.from(wr.get());
        displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) wr.get().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Screen width in pixels minus 20, used to size each logo; a 1080-pixel screen gives 1060.
        dpwidth = displayMetrics.widthPixels - 20;
        this.count = 10;
    }

    public ShopCollectGridAdapter(Context context, List<ShopCollectListItemBean> list,
            OnCollectListDeleteListener listener) {
        imageLoader = ImageLoader.getInstance();
        wr = new WeakReference<Context>(context);
        inflater = LayoutInflater.from(wr.get());
        displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) wr.get().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        dpwidth = displayMetrics.widthPixels - 20;
        this.list_collect = list;
        this.deleteListener = listener;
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gridview_shop_collect_1, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_item_shopcollect);
            viewHolder.btn_del = (Button) convertView.findViewById(R.id.btn_item_shopcollect);
            viewHolder.title = (TextView) convertView.findViewById(R.id.collect_title);
            viewHolder.address = (TextView) convertView.findViewById(R.id.collect_address);
            viewHolder.collect_chushou = (TextView) convertView.findViewById(R.id.collect_chushou);
            // One listener per inflated button; it reads the position from the tag at click time,
            // so it serves whichever item the recycled cell currently shows.
            viewHolder.btn_del.setOnClickListener(new DeleteBtnOnClickListener());
            // Sized once per inflated cell from dpwidth: with 1060, the height is 1060 / 4 = 265
            // and the width is (int)(1060 / 3.8) = 278.
            viewHolder.imageView.getLayoutParams().height = dpwidth / 4;
            viewHolder.imageView.getLayoutParams().width = (int) (dpwidth / 3.8);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind so recycled cells follow the current flag.
        if (isDelBtnVisible) {
            viewHolder.btn_del.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btn_del.setVisibility(View.GONE);
        }
        // Re-tagged on each bind; otherwise a recycled button would report the position of the
        // item it showed before.
        viewHolder.btn_del.setTag(R.integer.tag_pos, position);
        ShopCollectListItemBean itemBean = list_collect.get(position);
        if (itemBean != null) {
            viewHolder.title.setText(itemBean.getName());
            viewHolder.address.setText(itemBean.getAddress());
            // With an empty uname the line shows only the tel; otherwise it is uname, two spaces,
            // then tel.
            if (StringUtils.isEmpty(itemBean.getUname())) {
                viewHolder.collect_chushou.setText(itemBean.getTel());
            } else {
                viewHolder.collect_chushou.setText(new StringBuilder().append(itemBean.getUname()).append("  ")
                        .append(itemBean.getTel()).toString());
            }
            imageLoader.displayImage(itemBean.getLogo(), viewHolder.imageView, animateFirstDisplayListener);
        }

        return convertView;
    }

    /**
     * Shows the delete button in every cell.
     */
    public void setDeleteBtnVisible() {
        isDelBtnVisible = true;
        notifyDataSetChanged();
    }

    public void setDeleteBtnInvisible() {
        isDelBtnVisible = false;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private ImageView imageView;
        private Button btn_del;
        private TextView title;
        private TextView address;
        private TextView collect_chushou;
    }

    /**
     * Clears the shared fade-in record, the ImageLoader memory cache and, in place, the data list
     * the caller handed in.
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
     * Takes any list, null included; null makes getCount 0 and an empty list shows no cells.
     */
    public void updata(List<ShopCollectListItemBean> list) {
        list_collect = null;
        list_collect = list;
        notifyDataSetChanged();
    }

    /**
     * Appends only when the new list is non-empty and a list already exists; otherwise the call is
     * ignored, so addmore cannot fill an adapter that has no list yet.
     */
    public void addmore(List<ShopCollectListItemBean> list) {
        if (list != null && list.size() > 0 && list_collect != null) {
            for (int i = 0; i < list.size(); i++) {
                list_collect.add(list.get(i));
            }
            notifyDataSetChanged();
        }
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A URI fades in for 300 ms only on its first successful load, until release
                // clears the record.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 300);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Does nothing on a null or empty list; otherwise pos must be a current index.
     */
    public void delete(int pos) {
        if (list_collect != null && list_collect.size() > 0) {
            list_collect.remove(pos);
            notifyDataSetChanged();
        }
    }

    private class DeleteBtnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Unboxes the position stored by getView and hands it to the listener from the
            // three-argument constructor.
            deleteListener.onDelete((Integer) v.getTag(R.integer.tag_pos));
        }
    }
}
