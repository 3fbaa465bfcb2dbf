/*
 * Shows a dialog-sized window where the user picks a province, city or area from a tree list and
 * returns the choice to the caller. A timer thread reads the three-level hierarchy from the local
 * city database into three lists. A handler on the main thread then merges those lists and hands
 * them to the tree adapter. Clicking a row expands or collapses it and, through a posted runnable,
 * rebuilds the six name and id fields from the clicked node up to its province; the confirm button
 * returns those fields as intent extras.
 */
package pts.LianShang.pyw2749;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.database.CityDBAdapter;
import pts.LianShang.treelist.Element;
import pts.LianShang.treelist.TreeViewAdapter;

/**
 * 物流添加和修改，选择省市区一级联动
 * 
 *
 */
public class LogisticCitySelectActivity extends BaseActivity implements
		AdapterView.OnItemClickListener ,View.OnClickListener{

	/**
	 * Message codes for citySelectHandler; the loader thread and ShowAddressRunnable send them
	 * through sendHandlerMessage so the view work runs on the main thread.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDATA_CITYLIST = 3;
	private static final int MSG_SHOW_ADDRESS = 4;
	
	private LayoutInflater inflater;
	private DisplayMetrics displayMetrics;
	private int dpwidth,dpheight;
	
	private CityDBAdapter cityDBAdapter;
	
	private Timer timer;
	
	private LinearLayout linear_cityselect;
	
	private ListView listView;
	/**
	 * Holds provinces only; this list is also given to the adapter as its visible rows, so
	 * expanding and collapsing edit it in place.
	 */
	private ArrayList<Element> elements;
	private ArrayList<Element> elements_city;
	private ArrayList<Element> elements_area;
	/**
	 * Holds every loaded node of all three levels, provinces first, then cities, then areas; it is
	 * searched for children when expanding and for parents when building the address.
	 */
	private ArrayList<Element> elementsData;
	private TreeViewAdapter treeViewAdapter;
	
	private TextView tv_address;
	/**
	 * Current selection, cleared and refilled on each click by ShowAddressRunnable; an empty
	 * string means that level is not chosen, and these are the values returned on confirm.
	 */
	private String sheng="",sheng_id="";
	private String city="",city_id="";
	private String area="",area_id="";
	
	private Button btn_cancle,btn_sure;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取屏幕分辨率
		WindowManager wm = (WindowManager) getSystemService(LogisticCitySelectActivity.this.WINDOW_SERVICE);
		displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels;
		dpheight = displayMetrics.heightPixels;
		
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_logistics_cityselect);
		//设置窗口宽度和高度
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The window takes 86% of each screen dimension, e.g. 1080 x 1920 pixels gives 928 x 1651
		// after truncation to int.
		params.width = (int) (dpwidth * 0.86);
		params.height = (int) (dpheight * 0.86);
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
		
		linear_cityselect = (LinearLayout) findViewById(R.id.linear_logistics_cityselect);
		
		listView = (ListView) findViewById(R.id.listview_citylist);
		tv_address = (TextView) findViewById(R.id.tv_logistics_cityselect_address);
		btn_cancle = (Button) findViewById(R.id.btn_logistics_cityselect_cancle);
		btn_sure = (Button) findViewById(R.id.btn_logistics_cityselect_sure);
		btn_cancle.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		
		
		inflater = getLayoutInflater();
		// Rows are read from the pts_city table of the pts_lscy.db database through the adapter's
		// select method.
		cityDBAdapter = new CityDBAdapter(this, "pts_lscy.db",
				"pts_city");
		
		elements = new ArrayList<Element>();
		elements_city = new ArrayList<Element>();
		elements_area = new ArrayList<Element>();
		elementsData = new ArrayList<Element>();
		
		timer = new Timer();
		// Loading runs once on the timer's background thread after 400 ms; the four lists above
		// must already exist because the task fills them.
		timer.schedule(new CitySelectTask(), 400);
		
		themeChange();
	}

	@Override
	public void themeChange() {
		super.themeChange();
		// themeColor comes from BaseActivity and must be a string that Color.parseColor accepts.
		linear_cityselect.setBackgroundColor(Color.parseColor(themeColor));
		btn_sure.setBackgroundColor(Color.parseColor(themeColor));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Cancel still reports RESULT_OK, with all six extras empty, so the caller has to look at
		// the values rather than the result code.
		case R.id.btn_logistics_cityselect_cancle:
			intent.putExtra("sheng","");
			intent.putExtra("sheng_id","");
			intent.putExtra("city","");
			intent.putExtra("city_id","");
			intent.putExtra("area","");
			intent.putExtra("area_id","");
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_logistics_cityselect_sure:
			// Only the province is required; city and area may be left empty.
			String checkResult = checkIsNull();
			if(TextUtils.isEmpty(checkResult)){
				intent.putExtra("sheng",sheng);
				intent.putExtra("sheng_id",sheng_id);
				intent.putExtra("city",city);
				intent.putExtra("city_id",city_id);
				intent.putExtra("area",area);
				intent.putExtra("area_id",area_id);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				ToastUtil.showToast(checkResult, this);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Returns an empty string when the selection is complete, otherwise the missing field names
	 * followed by a not-selected suffix, e.g. no province gives "省份,没有选择".
	 */
	private String checkIsNull(){
		String checkResult = "";
		if(TextUtils.isEmpty(sheng)){
			checkResult += "省份,";
		}
		if(!TextUtils.isEmpty(checkResult)){
			checkResult +="没有选择";
		}
		return checkResult;
	}
	private class CitySelectTask extends TimerTask {

		@Override
		public void run() {
			Cursor cursor;
			// Runs on the timer thread, so the progress dialog is shown through the handler.
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			if (cityDBAdapter != null) {
				cityDBAdapter.open();
				// Query "0" returns the top-level rows; each returned node's id is later used as
				// the query key for its children.
				cursor = cityDBAdapter.select("0");
				if (cursor != null) {
					Element element;
					while (cursor.moveToNext()) {
						element = new Element(cursor.getString(2), 0, cursor
								.getInt(0), -1, true, false);
						elements.add(element);
					}
					cursor.close();

					// Second pass: each province id is queried for its cities; a province with no
					// rows is marked as having no children, so clicking it selects it instead of
					// expanding.
					if(elements.size()>0){
						for (int i = 0; i < elements.size(); i++) {
							element = elements.get(i);
							cursor = cityDBAdapter.select(String.valueOf(element.getId()));
							if(cursor!=null&&cursor.getCount()>0){
								if (cursor.getCount() > 0) {
									while (cursor.moveToNext()) {
										element = new Element(cursor.getString(2), 1, cursor
												.getInt(0), cursor.getInt(1), true, false);
										elements_city.add(element);
									}
									cursor.close();
								}
							}else{
								element.setHasChildren(false);
							}
						}
					}
					// Third pass does the same for each city to collect areas; areas are created
					// as leaves, so clicking an area only updates the address.
					if(elements_city.size()>0){
						for (int i = 0; i < elements_city.size(); i++) {
							element = elements_city.get(i);
							cursor = cityDBAdapter.select(String.valueOf(element.getId()));
							if(cursor!=null&&cursor.getCount()>0){
								if (cursor.getCount() > 0) {
									while (cursor.moveToNext()) {
										element = new Element(cursor.getString(2), 2, cursor
												.getInt(0), cursor.getInt(1), false, false);
										elements_area.add(element);
									}
									cursor.close();
								}
							}else{
								element.setHasChildren(false);
							}
						}
					}
					sendHandlerMessage(MSG_ADDATA_CITYLIST);
				}
			}
		}
	}
	//通过elementid获取element
	public Element getElementById(int id, ArrayList<Element> list){
		// Linear search that returns the first element with a matching id, or null when none
		// matches.
		Element result=null;
		for(Element element:list){
			if(element.getId()==id){
				return element;
			}
		}
		return result;
	}
	
	private void sendHandlerMessage(int what) {
		// Callable from any thread; the handler was created on the main thread, so the message is
		// handled there.
		Message msg = citySelectHandler.obtainMessage();
		msg.what = what;
		citySelectHandler.sendMessage(msg);
	}

	private Handler citySelectHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDATA_CITYLIST:
				dismissProgress();
				// Builds the full node list in level order; the adapter receives the province list
				// as its visible rows and this full list for lookups.
				for(int i=0;i<elements.size();i++){
					elementsData.add(elements.get(i));
				}
				for(int i=0;i<elements_city.size();i++){
					elementsData.add(elements_city.get(i));
				}
				for(int i=0;i<elements_area.size();i++){
					elementsData.add(elements_area.get(i));
				}
				treeViewAdapter = new TreeViewAdapter(elements, elementsData,inflater);
				listView.setAdapter(treeViewAdapter);
				listView.setOnItemClickListener(LogisticCitySelectActivity.this);
				break;
			case MSG_SHOW_ADDRESS:
				// The names are joined end to end with no separator.
				tv_address.setText(sheng+city+area);
				break;
				default:
					break;
			}
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Element element = (Element) treeViewAdapter.getItem(position);
		// Works on the lists returned by the adapter, not on the activity fields of the same
		// names.
		ArrayList<Element> elements = treeViewAdapter.getElements();
		ArrayList<Element> elementsData = treeViewAdapter.getElementsData();
		if(element.isHasChildren()){
			if(element.isExpanded()){
				element.setExpanded(false);
				ArrayList<Element> elementsToDel = new ArrayList<Element>();
				// Collapse removes the rows after this one whose level is deeper, stopping at the
				// first row of the same or higher level; e.g. collapsing a province removes its
				// open cities and their open areas up to the next province.
				for(int i=position+1; (i<elements.size()) && (element.getLevel()<elements.get(i).getLevel());i++){
					elementsToDel.add(elements.get(i));
				}
				elements.removeAll(elementsToDel);
				treeViewAdapter.notifyDataSetChanged();
			}else{
				element.setExpanded(true);
				// Children are inserted right after the clicked row in the order they appear in
				// the full list; each is reset to collapsed because its own children are not
				// inserted.
				int i=1;
				for(Element e:elementsData){
					if(e.getParendId()==element.getId()){
						e.setExpanded(false);
						elements.add(position+i, e);
						i++;
					}
				}
				treeViewAdapter.notifyDataSetChanged();
				// Expanding a node also selects it; the address update is posted, so it runs after
				// the click handling returns.
				tv_address.post(new ShowAddressRunnable(element,elementsData));
			}
		}else{
			tv_address.post(new ShowAddressRunnable(element,elementsData));
		}
	} 
	/**
	 * Rebuilds the selection from a clicked node by following parent ids through the full list: a
	 * level-2 area fills area, then its parent city, then that city's parent province.
	 */
	public class ShowAddressRunnable implements Runnable{
		private Element element;
		private ArrayList<Element> list_elements = new ArrayList<Element>();
		public ShowAddressRunnable(Element el,ArrayList<Element> list){
			element = el;
			list_elements = list;
		}
		@Override
		public void run() {
			// All six fields are cleared first so that a shallower pick, such as a province after
			// an area, does not keep the old city and area.
			if(element!=null){
				sheng="";
				sheng_id="";
				city="";
				city_id="";
				area="";
				area_id="";
				if(element.getLevel()==0){
					sheng = element.getContentText();
					sheng_id = String.valueOf(element.getId());
				}else if(element.getLevel()==1){
					city = element.getContentText();
					city_id = String.valueOf(element.getId());
					element = getElementById(element.getParendId(), list_elements);
					sheng = element.getContentText();
					sheng_id = String.valueOf(element.getId());
				}else if(element.getLevel()==2){
					area = element.getContentText();
					area_id = String.valueOf(element.getId());
					element = getElementById(element.getParendId(), list_elements);
					city = element.getContentText();
					city_id = String.valueOf(element.getId());
					element = getElementById(element.getParendId(), list_elements);
					sheng = element.getContentText();
					sheng_id = String.valueOf(element.getId());
				}
				// The text view is updated through the handler after the fields are set.
				sendHandlerMessage(MSG_SHOW_ADDRESS);
			}
		}
	}
}
