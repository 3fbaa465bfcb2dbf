/*
 * Turns a list of MorePopwinBean entries into popup list rows, each a single TextView showing the
 * bean's text with its image drawn above it. Rows are recycled through the HodleView stored in the
 * view's tag. A bean whose image id is 0 gets the launcher icon instead.
 */
package pts.LianShang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pts.LianShang.data.MorePopwinBean;
import pts.LianShang.pyw2749.R;

public class MorePopwinAdepter extends BaseAdapter {

	/**
	 * Keeps the row's only TextView so a recycled row skips findViewById.
	 */
	class HodleView {
		private TextView btn;
	};

	private List<MorePopwinBean> list;
	private LayoutInflater inflater;
	private Context context;

	public MorePopwinAdepter(Context context, List<MorePopwinBean> list) {
		super();
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HodleView hodle;

		if (convertView == null) {
			hodle = new HodleView();

			convertView = inflater.inflate(R.layout.morepopwin_item, null);
			hodle.btn = (TextView) convertView
					.findViewById(R.id.bt_morepopwin);
			convertView.setTag(hodle);
		} else {
			hodle = (HodleView) convertView.getTag();
		}
		Drawable dr;
		// An image id of 0 means the bean has no image. Since 0 is not a valid resource id, the
		// launcher icon is drawn in its place.
		if (list.get(position).getImage() != 0) {
			dr = context.getResources()
					.getDrawable(list.get(position).getImage());
		} else {
			dr = context.getResources().getDrawable(R.drawable.ic_launcher);
		}
		hodle.btn.setText(list.get(position).getText());
		// The drawable goes in the top slot of the start, top, end, bottom order, sized to its
		// intrinsic bounds, so the icon sits above the label.
		hodle.btn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, dr,
				null, null);

		return convertView;
	}

}
