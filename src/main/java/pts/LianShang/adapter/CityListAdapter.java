/*
 * Builds a list of city names for a ListView, grouped under letter headers. The one-argument
 * constructor loads the city string array from resources, pairs each name with the spelling
 * GetFirstSpell returns, sorts by that spelling and turns each entry into a CityItemBean whose
 * parent city is the spelling's uppercased first letter. The two-argument constructor takes a
 * ready list as it is. getView shows a row's letter header only when that letter differs from the
 * row above, so rows with the same letter must sit next to each other.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pts.LianShang.control.GetFirstSpell;
import pts.LianShang.data.CityItemBean;
import pts.LianShang.pyw2749.R;

public class CityListAdapter extends BaseAdapter {
	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	private List<CityItemBean> list_cityBeans;

	public CityListAdapter(Context context) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		// The array must be set before initValue runs, because initValue reads it.
		array = wr.get().getResources().getStringArray(R.array.citylist);
		initValue();
	}

	public CityListAdapter(Context context,List<CityItemBean> list_cityBeans) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		// This list is used in the order given and is not sorted; array and list_city stay null on
		// this path.
		this.list_cityBeans = list_cityBeans;
	}

	private String[] array;
	private List<CityItemValue> list_city;

	/**
	 * Example: spells "bei", "an" and "bao" sort to "an", "bao", "bei", so the beans get the
	 * letters A, B and B in that order.
	 */
	private void initValue() {
		list_city = new ArrayList<CityItemValue>();
		for (int i = 0; i < array.length; i++) {
			String spell = GetFirstSpell.getSpells(array[i]);
			CityItemValue civ = new CityItemValue();
			civ.city = array[i];
			civ.spell = spell;
			list_city.add(civ);
		}
		Comparator<CityItemValue> comparator = new Comparator<CityItemValue>() {

			@Override
			public int compare(CityItemValue lhs, CityItemValue rhs) {
				// Plain String.compareTo, so the order follows char values and is case-sensitive.
				return lhs.spell.compareTo(rhs.spell);
			}
		};

		Collections.sort(list_city, comparator);
		// 排好序的城市交给列表显示，以拼音首字母分组
		list_cityBeans = new ArrayList<CityItemBean>();
		for (int i = 0; i < list_city.size(); i++) {
			CityItemBean bean = new CityItemBean();
			bean.setCity(list_city.get(i).city);
			// The spell must not be empty here, because substring(0, 1) throws on an empty string.
			bean.setParentCity(list_city.get(i).spell.substring(0, 1).toUpperCase());
			list_cityBeans.add(bean);
		}

	}

	public class CityItemValue {
		public String spell = "";
		public String city = "";
	}

	@Override
	public int getCount() {
		return list_cityBeans != null ? list_cityBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list_cityBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_listview_citylist, null);
			holder = new ViewHolder();
			holder.tv_city = (TextView) convertView
					.findViewById(R.id.tv_item_citylist_city);
			holder.tv_spell = (TextView) convertView
					.findViewById(R.id.tv_item_citylist_spell);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		CityItemBean cityItemBean = list_cityBeans.get(position);
		holder.tv_spell.setText(cityItemBean.getParentCity());
		holder.tv_city.setText(cityItemBean.getCity());
		holder.tv_spell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		// Both branches set the visibility because a recycled row keeps the visibility of the row
		// it last showed. With letters A, B and B the header shows at positions 0 and 1 and is
		// hidden at position 2.
		if (position > 0) {
			CityItemBean prevCityItemBean = list_cityBeans.get(position-1);
			if(prevCityItemBean.getParentCity().contentEquals(cityItemBean.getParentCity())){
				holder.tv_spell.setVisibility(View.GONE);
			}else {
				holder.tv_spell.setVisibility(View.VISIBLE);
			}
		}else {
			holder.tv_spell.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	private class ViewHolder{
		TextView tv_spell;
		TextView tv_city;
	}
	

}
