/*
 * Lets the user pick a city from a local database and returns the choice to the calling screen as
 * a result. onCreate wires the views, then 350 ms later runs CityTask on a Timer thread. CityTask
 * reads the top-level rows (parent "0") and then each one's child rows into list_city. When that
 * list is non-empty it posts a message, and cityHandler builds the adapter on the main thread. A
 * tapped city or the "whole" button returns "id" and "city" extras with RESULT_OK. onDestroy
 * closes the database on the same timer thread that does the loading.
 */
package pts.LianShang.pyw2749;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.CityListAdapter;
import pts.LianShang.control.ActivityManager;
import pts.LianShang.data.CityItemBean;
import pts.LianShang.database.CityDBAdapter;

public class CityListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ListView listView;
	private EditText edit_search;
	private ImageView image_back;
	private Button btn_search;
	private Button btn_whole;
	private CityListAdapter cityListAdapter;
	private CityDBAdapter cityDBAdapter;
	/**
	 * Holds only the child rows, each tagged with its parent's name; the adapter and the search
	 * both index it by position, so list positions match view positions.
	 */
	private List<CityItemBean> list_city;
	private Timer timer;
	private static final int MSG_ADDATA_CITYLIST=1;
	private RelativeLayout relative_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citylist);
		ActivityManager.getInstance().addActivity(this);
        relative_title=(RelativeLayout)findViewById(R.id.relative_citylist_title);
        listView=(ListView)findViewById(R.id.listview_citylist);
        listView.setOnItemClickListener(this);
        image_back=(ImageView)findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        edit_search=(EditText)findViewById(R.id.edit_search_city);
        btn_search=(Button)findViewById(R.id.btn_search_city);
        btn_search.setOnClickListener(this);
        btn_whole=(Button)findViewById(R.id.btn_citylist_whole);
        btn_whole.setOnClickListener(this);
        
        themeChange();
        cityDBAdapter=new CityDBAdapter(this, "pts_lscy.db", "pts_city");
        timer=new Timer();
		// The database read runs on the timer thread, keeping it off the main thread.
		timer.schedule(new CityTask(), 350);
	}
	
	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			// Back reports result code 1 with no intent, unlike the RESULT_OK used when a city is
			// chosen, so the caller can tell the two apart.
			setResult(1);
			finish();
			break;
		case R.id.btn_search_city:
			// Search does nothing until the adapter exists, that is, before loading finishes, or
			// while the box is empty.
			if(cityListAdapter!=null && !TextUtils.isEmpty(edit_search.getText().toString())){
				if(list_city!=null){
					for(int i=0;i<list_city.size();i++){
						CityItemBean itemBean=list_city.get(i);
						// Only the first city whose name starts with the typed text is used; the
						// list scrolls so that row sits 40 pixels below the top, and no match
						// leaves the list unmoved.
						if(itemBean.getCity().startsWith(edit_search.getText().toString(), 0)){
							listView.setSelectionFromTop(i, 40);
							break;
						}
					}
				}
			}
			break;
		case R.id.btn_citylist_whole:
			Intent intent=new Intent();
			intent.putExtra("id", "-1");
			intent.putExtra("city", "全部");
			setResult(RESULT_OK, intent);
			finish();
		// The whole-list case falls through to here, which only breaks.
		default:
			break;
		}
	}

   /**
    * The handler is created with the activity on the main thread, so handleMessage runs there and
    * may touch the ListView; the null check keeps the adapter from being built twice.
    */
   private Handler cityHandler=new Handler(){
	   public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case MSG_ADDATA_CITYLIST:
			if(cityListAdapter==null){
				cityListAdapter=new CityListAdapter(CityListActivity.this, list_city);
				listView.setAdapter(cityListAdapter);
			}
			break;
		default:
			break;
		}
	}   
   };
   private void sendHandlerMessage(int what){
		Message msg=cityHandler.obtainMessage();
		msg.what=what;
	    cityHandler.sendMessage(msg);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(cityDBAdapter!=null){
			// 在载入的计时器线程上关库：正在载入的读完再关，还没开始的不再开始
			timer.schedule(new TimerTask() {
				public void run() {
					cityDBAdapter.close();
					timer.cancel();
				}
			}, 0);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(cityListAdapter!=null){
			// The clicked position maps straight to the adapter item, whose id and name become the
			// result extras.
			CityItemBean cityItemBean=(CityItemBean)cityListAdapter.getItem(position);
			Intent intent=new Intent();
			intent.putExtra("id", cityItemBean.getId());
			intent.putExtra("city", cityItemBean.getCity());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	private class CityTask extends TimerTask{
		@Override
		public void run() {
			if(cityDBAdapter!=null){
				cityDBAdapter.open();
				// Columns 0, 1 and 2 of each row are read as id, tid and name.
				Cursor cursor=cityDBAdapter.select("0");//获取省级行政区
				if(cursor!=null){
					List<CityItemBean> list=new ArrayList<CityItemBean>();
					while (cursor.moveToNext()) {
						CityItemBean cityItemBean=new CityItemBean();
						cityItemBean.setId(cursor.getString(0));
						cityItemBean.setTid(cursor.getString(1));
						cityItemBean.setCity(cursor.getString(2));
						Log.e("citylist", "parentcity----"+cursor.getString(0)+"----"+cursor.getString(1)+"----"+cursor.getString(2));
						list.add(cityItemBean);
					}
					cursor.close();
					if(list.size()>0){
						// A fresh list is made only when at least one top-level row exists;
						// otherwise list_city stays null and no message is sent.
						list_city=new ArrayList<CityItemBean>();
						for(int i=0;i<list.size();i++){
							CityItemBean cityItemBean=list.get(i);
							// Each top-level row's id is used as the parent key for a second query
							// that fetches its children.
							cursor=cityDBAdapter.select(cityItemBean.getId());
						    if(cursor!=null){
							    while (cursor.moveToNext()) {
							    	CityItemBean subcity=new CityItemBean();
									subcity.setId(cursor.getString(0));
									subcity.setTid(cursor.getString(1));
									subcity.setCity(cursor.getString(2));
									subcity.setParentCity(cityItemBean.getCity());
									list_city.add(subcity);
								}
								cursor.close();
						    }
						}
						// An empty result sends nothing, so the screen shows no rows and search
						// stays inert.
						if(list_city!=null&&list_city.size()>0){
							sendHandlerMessage(MSG_ADDATA_CITYLIST);
						}
					}
				}
			}
		}
	};
	
}
