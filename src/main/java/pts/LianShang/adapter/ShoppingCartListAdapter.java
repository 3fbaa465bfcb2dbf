/*
 * Binds shopping-cart items to list rows and lets the user pick which items to act on. Rows are
 * grouped by partner: a header strip showing the partner name and base postage appears on the
 * first row of each run of consecutive items with the same partner. Tapping a row's choose icon
 * toggles that item, and it also clears the selection of every item from other partners, so the
 * selection never spans two partners. Quantity taps go to the hosting activity, which finds the
 * item through view tags. Every selection, quantity or deletion change hands the whole list to
 * OnAlterHappenListener.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.ShoppingCartListItemBean;
import pts.LianShang.pyw2749.MemberShoppingCartActivity;
import pts.LianShang.pyw2749.R;
import pts.LianShang.util.StringUtils;

public class ShoppingCartListAdapter extends BaseAdapter {

	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	/**
	 * Holds the caller's list object itself, not a copy, so updata, alter, delete, addmore,
	 * release and the click listener all change the caller's list in place, and the listener
	 * receives this same reference.
	 */
	private List<ShoppingCartListItemBean> list_items;

	// 监听来自ListView适配器改变的事件
	public interface OnAlterHappenListener {
		/**
		 * Called with the full list after a selection toggle, a quantity change or a deletion, not
		 * just the item that changed.
		 */
		public void alterHappen(List<ShoppingCartListItemBean> list);
	}

	private OnAlterHappenListener alterHappenListener;
	
	//屏幕参数实例
	private DisplayMetrics displayMetrics;

	/**
	 * Leaves the list, imageLoader, the listener and displayMetrics unset, so getView, alter and
	 * delete rely on state that only the three-argument constructor provides.
	 */
	public ShoppingCartListAdapter(Context context) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
	}

	/**
	 * The context must be the hosting MemberShoppingCartActivity, because getView casts it to that
	 * type to receive quantity clicks. displayMetrics is read once here and used only for
	 * scaledDensity when sizing the partner header margin.
	 */
	public ShoppingCartListAdapter(Context context,
			List<ShoppingCartListItemBean> list,
			OnAlterHappenListener _alterHappenListener) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		this.list_items = list;
		imageLoader = ImageLoader.getInstance();
		alterHappenListener = _alterHappenListener;
		//屏幕参数初始化
		displayMetrics = new DisplayMetrics();
		//获取屏幕的WindowManager参数
		WindowManager wm = (WindowManager) wr.get().getSystemService(Context.WINDOW_SERVICE);
		//将屏幕参数写入displayMetrics对象
        wm.getDefaultDisplay().getMetrics(displayMetrics);
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows, so the list view shows nothing instead of failing.
		return list_items != null ? list_items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list_items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// Views are looked up and click listeners attached only when a row is first inflated.
		// Recycled rows reuse them, so any per-position data must come from tags set during
		// binding.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_shopping_cart, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_item_shopping_cart_title);
			viewHolder.guige = (TextView) convertView
					.findViewById(R.id.guige);
			viewHolder.tv_number = (TextView) convertView
					.findViewById(R.id.tv_item_shopping_cart_number);
			viewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_item_shopping_cart_price);
			viewHolder.btn_isDelete = (ImageView) convertView
					.findViewById(R.id.btn_item_shopping_cart);
			//商家分隔线linearlayout及商家文本view
			viewHolder.linear=(LinearLayout) convertView.findViewById(R.id.linear_item_shopping_cart);
			viewHolder.tv_post=(TextView) convertView.findViewById(R.id.tv_item_shopping_cart_post);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image_item_shopping_cart);
			viewHolder.tv_partner = (TextView) convertView
					.findViewById(R.id.tv_item_shopping_cart_partner);
			// 设置选中按钮及数量按钮监听
			viewHolder.btn_isDelete
					.setOnClickListener(new IsDeleteBtnOnClickListener());
			// The cast throws ClassCastException if the adapter was built with any context other
			// than MemberShoppingCartActivity.
			viewHolder.tv_number
					.setOnClickListener((MemberShoppingCartActivity) wr.get());
			viewHolder.tv_number
					.setOnClickListener((MemberShoppingCartActivity) wr.get());
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Grouping compares each item with the one before it, so items from the same partner must
		// already be adjacent in the list for one header to cover them.
		ShoppingCartListItemBean itemBean = list_items.get(position);
		if (itemBean != null) {
			//判断是否显示商家分割线
			if(position>0){
				// Example with partners A, A, B: row 1 matches row 0 and hides its header, while
				// row 2 differs and shows its header with a top margin.
				if(list_items.get(position-1).getPartner().equals(itemBean.getPartner())){
					viewHolder.linear.setVisibility(View.GONE);
				}else{
					
					viewHolder.linear.setVisibility(View.VISIBLE);
					//设置margin-top
					LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) viewHolder.linear.getLayoutParams();
					// A gap of 20 scaled-density units separates partner groups; for example, with
					// a scaledDensity of 2.0 the margin is 40 px.
					params.topMargin= (int) (20*displayMetrics.scaledDensity);
					viewHolder.linear.setLayoutParams(params);
				}
			}else{
				viewHolder.linear.setVisibility(View.VISIBLE);
				//设置margin-top
				LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) viewHolder.linear.getLayoutParams();
				// The first row's header is always shown and sits flush at the top, because there
				// is no earlier group to separate it from.
				params.topMargin= 0;
				viewHolder.linear.setLayoutParams(params);
			}

			//判断规格、颜色是否存在
			String guige=itemBean.getGuige();
			// getYanse() must not return null because trim() is called on it, whereas guige is
			// passed through untrimmed.
			String yanse=itemBean.getYanse().trim();
			if(StringUtils.isEmpty(guige)&&StringUtils.isEmpty(yanse)){
				viewHolder.guige.setVisibility(View.GONE);
			}else{
				viewHolder.guige.setVisibility(View.VISIBLE);
				// Html.fromHtml turns "&nbsp;" into a non-breaking space, so spec "XL" and colour
				// "red" display as "XL red".
				viewHolder.guige.setText(Html.fromHtml(guige+"&nbsp;"+yanse));
			}
			//基础运费
			viewHolder.tv_post.setText("基础运费:"+itemBean.getPostBase()+"元");
			//商品标题
			viewHolder.tv_title.setText(itemBean.getName());
			
			//商品价格格式化
			String mStr=StringUtils.getPrice(itemBean.getPrice());
			// When StringUtils.getPrice yields an empty string, the row shows the negotiable-price
			// text instead of a currency amount.
			if(!StringUtils.isEmpty(mStr)){
				viewHolder.tv_price.setText("￥"+mStr);
			}else{
				viewHolder.tv_price.setText("价格面议");
			}
			
			viewHolder.tv_partner.setText(itemBean.getPartner());
			imageLoader.displayImage(itemBean.getImg(), viewHolder.imageView);

			viewHolder.tv_number.setText("数量:" + itemBean.getNum());
			// These tags must be rewritten on every bind because the row may be recycled. The
			// activity reads the item id and position from them when the quantity is tapped.
			viewHolder.tv_number.setTag(R.string.tag_id, itemBean.getId());
			viewHolder.tv_number.setTag(R.integer.tag_pos, position);
			viewHolder.btn_isDelete.setTag(R.integer.tag_pos, position);
			// The icon is set from isSelect on every bind, so the list must be refreshed after any
			// selection change for the icon to update.
			if (itemBean.isSelect()) {
				viewHolder.btn_isDelete.setImageDrawable(wr.get()
						.getResources().getDrawable(R.drawable.choose_on));
			} else {
				viewHolder.btn_isDelete.setImageDrawable(wr.get()
						.getResources().getDrawable(R.drawable.choose_off));
			}

		}

		return convertView;
	}
	
	public List<ShoppingCartListItemBean> getListContent() {
		return this.list_items;
	}

	// ///////////////////内部数据操作/////////////////////////////
	// 更新适配器数据
	public void updata(List<ShoppingCartListItemBean> list) {
		// The old list is emptied in place before the new reference is stored, which also empties
		// it for any other holder of that object.
		if (list_items != null) {
			list_items.clear();
		}
		list_items = list;
		notifyDataSetChanged();
	}

	// 修改数量，并更新适配器
	public void alter(int pos, String mNum) {
		// When the list is non-empty the listener is notified even if pos is out of range, in
		// which case no quantity changes.
		if (list_items != null && list_items.size() > 0) {
			if (pos < list_items.size() && pos >= 0) {
				list_items.get(pos).setNum(mNum);
				notifyDataSetChanged();
			}
			alterHappenListener.alterHappen(list_items);
		}
	}

	// 删除数据
	public void delete() {
		if (list_items != null && list_items.size() > 0) {
			for (int i = 0; i < list_items.size(); i++) {
				ShoppingCartListItemBean itemBean = list_items.get(i);
				if (itemBean.isSelect()) {
					// Removing at i shifts the next item into slot i, so i-- re-checks that slot.
					// For example, with [selected, selected, kept] both selected items go and the
					// third stays.
					list_items.remove(i);
					i--;
				}
			}
			notifyDataSetChanged();
			alterHappenListener.alterHappen(list_items);
		}
	}

	// 加载更多
	public void addmore(List<ShoppingCartListItemBean> list) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// New items go on the end of the existing list object; this assumes list_items is
				// not null.
				list_items.add(list.get(i));
			}
			notifyDataSetChanged();
		}
	}

	// 切记释放内存
	public void release() {
		if (imageLoader != null) {
			// ImageLoader.getInstance() is a shared singleton, so clearing its memory cache
			// affects every screen that uses the loader.
			imageLoader.clearMemoryCache();
		}
		if (list_items != null) {
			list_items.clear();
		}
	}

	// 是否选中
	private class IsDeleteBtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_item_shopping_cart:
				if (list_items != null && list_items.size() > 0) {
					// The position comes from the tag written in getView, so it matches the row as
					// it was last bound.
					int pos = (Integer) v.getTag(R.integer.tag_pos);
					for (int i = 0; i < list_items.size(); i++) {
						//如果点击的位置为i
						if(i==pos){
							//如果item被选中，则更改为未选中
							if (list_items.get(i).isSelect()) {
								list_items.get(i).setSelect(false);
							} else {
								//判断该产品是否被下架
								String del=list_items.get(i).getDel();
								// An item whose del flag is "1" is shown as delisted and is forced
								// to stay unselected.
								if(!StringUtils.isEmpty(del)&&del.equals("1")){
									ToastUtil.showToast("该产品已下架", wr.get());
									list_items.get(i).setSelect(false);
								}else{
									list_items.get(i).setSelect(true);
								}
							}
						}
						//否则,i值与点击位置(pos)的partner不等(即表示不是同一家商家)则取消该位置i的选中状态
						else{
							// Example: tapping an item from partner B deselects every selected
							// item from partner A, while selected items from B stay as they are.
							if(!list_items.get(i).getPartner().equals(list_items.get(pos).getPartner())){
								list_items.get(i).setSelect(false);
							}
						}
					}
					// 当数据改变时同步刷新适配器
					notifyDataSetChanged();
					// The adapter redraws first so the icons update, and then the listener gets
					// the whole list with the new selection.
					alterHappenListener.alterHappen(list_items);
				}
				break;
			default:
				break;
			}
		}

	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView tv_title;
		public TextView guige;
		public TextView tv_number;
		public TextView tv_partner;
		public TextView tv_price;
		public TextView tv_post;
		public LinearLayout linear;
		public ImageView btn_isDelete;
	}
}
