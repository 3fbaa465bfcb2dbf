package pts.LianShang.treelist;

import java.util.ArrayList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import pts.LianShang.pyw2749.R;

/**
 * 树形列表Adapter：显示当前展开的节点，按级别缩进，有子节点的显示展开/收起图标。
 * 展开和收起由使用者改动getElements()后notifyDataSetChanged()。
 */
public class TreeViewAdapter extends BaseAdapter {
	/** 每级缩进(dp) */
	private static final int INDENT_DP = 20;

	/** 当前显示的节点 */
	private ArrayList<Element> elements;
	/** 全部节点 */
	private ArrayList<Element> elementsData;
	private LayoutInflater inflater;

	public TreeViewAdapter(ArrayList<Element> elements,
			ArrayList<Element> elementsData, LayoutInflater inflater) {
		this.elements = elements;
		this.elementsData = elementsData;
		this.inflater = inflater;
	}

	public ArrayList<Element> getElements() {
		return elements;
	}

	public ArrayList<Element> getElementsData() {
		return elementsData;
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public Object getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_cityselect,
					parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.image_item_cityselect);
			holder.text = (TextView) convertView
					.findViewById(R.id.tv_item_cityselect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Element element = elements.get(position);
		float density = convertView.getResources().getDisplayMetrics().density;
		convertView.setPadding((int) (INDENT_DP * density * element.getLevel()),
				convertView.getPaddingTop(), convertView.getPaddingRight(),
				convertView.getPaddingBottom());
		holder.text.setText(element.getContentText());
		if (element.isHasChildren()) {
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setImageResource(element.isExpanded() ? R.drawable.up
					: R.drawable.down);
		} else {
			holder.image.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView text;
	}
}
