/*
 * A themed dialog that lists Bean entries as "title<TAB>price" rows and reports the tapped row
 * index to a callback. Construction only stores the list, title and placement. The view is built
 * in onCreate through init, which sets up the title bar in the app theme colour, fits the list
 * height to its rows, and sizes and positions the window. Row taps go from the inner item listener
 * to the ClickListenerInterface set through setClicklistener.
 */
package pts.LianShang.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import pts.LianShang.data.Bean;
import pts.LianShang.pyw2749.BaseActivity;
import pts.LianShang.pyw2749.R;
import pts.LianShang.util.ListViewUtil;
import pts.LianShang.util.StringUtils;

public class MyListDiaLog extends Dialog {
	/**
	 * LOCATION_CENTER and LOCATION_BOTTOM are the two placements init recognises; any other value
	 * leaves the window width and gravity at their defaults.
	 */
	public static final int LOCATION_CENTER = 1;
	public static final int LOCATION_BOTTOM = 2;

	private List<Bean> list;
	private Activity context;
	private ClickListenerInterface clickListenerInterface;
	private int location;
	private String title;

	public MyListDiaLog(Activity context, List<Bean> list, String title,
			int location) {
		super(context, R.style.MyDialogStyle);
		this.context = context;
		this.list = list;
		this.location = location;
		this.title = title;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.comm_list_dialog, null);
		setContentView(layout);
		ListView comm_normal_listview = (ListView) layout
				.findViewById(R.id.comm_normal_listview);

		TextView dialog_title = (TextView) layout.findViewById(R.id.dialog_title);
		dialog_title.setText(title);
		// themeColor must be a string that Color.parseColor accepts, such as "#RRGGBB"; otherwise
		// this throws while the dialog is being created.
		dialog_title.setBackgroundColor(Color.parseColor(BaseActivity.themeColor));
		
		comm_normal_listview.setDivider(context.getResources().getDrawable(R.color.line_divider_list));
		comm_normal_listview.setDividerHeight(1);
		comm_normal_listview.setAdapter(new MyAdapter());
		// The list's height is set from its children after the adapter is attached, so the dialog
		// grows with the number of rows.
		ListViewUtil.setListViewHeightBasedOnChildren(context,
				comm_normal_listview);
		comm_normal_listview.setOnItemClickListener(new OnClickListener());

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸

		if (location == LOCATION_CENTER) {// 位置居中时设置为屏幕宽度的0.8
			// A centred dialog takes 80% of the screen width; for example, 1080 pixels gives
			// (int)(1080 * 0.8) = 864.
			lp.width = (int) (d.widthPixels * 0.8); // 宽度
			dialogWindow.setGravity(Gravity.CENTER);
		} else if (location == LOCATION_BOTTOM) {
			// At the bottom the dialog takes the full screen width.
			lp.width = d.widthPixels;
			dialogWindow.setGravity(Gravity.BOTTOM);
		}
		dialogWindow.setWindowAnimations(R.style.AnimBottom); // 添加动画
		dialogWindow.setAttributes(lp);
	}

	class OnClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int ClickPositon, long id) {
			// The listener must be set through setClicklistener before any row is tapped, because
			// it is called here without a null check.
			clickListenerInterface.doClck(ClickPositon);
		}
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	public interface ClickListenerInterface {
		public void doClck(int position);
	}

	class MyAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(context);

		@Override
		public int getCount() {
			// A null list is shown as an empty list.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// A new row view is inflated on every call and the recycled view passed in is not
			// reused.
			View view = inflater.inflate(R.layout.comm_list_item, parent, false);
			TextView list_btn = (TextView) view.findViewById(R.id.list_btn);
			String title = list.get(position).getTitle();
			
			// A row with an empty title keeps the layout's default text. The price is added after
			// a tab only when it is not empty, for example "Gold" and "9.9" give "Gold\t9.9".
			if (!StringUtils.isEmpty(title) ) {
				String price = list.get(position).getPrice();
				if (!StringUtils.isEmpty(price)) {
				list_btn.setText(title + "\t" +price);
				}else{
					list_btn.setText(title);
				}
			}
			return view;
		}
	}

}
