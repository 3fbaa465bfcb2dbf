/*
 * Lists shops near the device's current position. onCreateView starts the Baidu location client
 * held by the application object. onActivityCreated wires up the list and launches a background
 * thread that waits until the application's lot and lat fields are nonzero, appends them to the
 * request URL, parses the JSON reply into NearMeBean items and posts a result code to the handler.
 * The handler then fills or refreshes the list on the main thread, or shows a toast when the reply
 * is empty. Hiding the fragment stops location updates, showing it again reloads the list from a
 * fresh position, and tapping a row opens that shop's detail screen.
 */
package pts.LianShang.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.adapter.WodefujinAdapter;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.UILApplication;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.NearMeBean;
import pts.LianShang.pyw2749.R;
import pts.LianShang.pyw2749.ShopDetailActivity;

public class WodefujinFragment extends BaseFragment {

	private WodefujinAdapter adapter;
	private List<NearMeBean> nearMeList;
	private ListView listView;
	private LocationClient mLocationClient;
	private MyHttp getDataFromHttp;
	private SaveInfoService saveInFoService;
	private RelativeLayout wodefujin_type_title;
	private double lot = 0;
	private double lat= 0;
	int count;
	/**
	 * Base request URL; the coordinates are appended per request as x and y, so this field itself
	 * never changes.
	 */
	private String URL = Interfaces.wodefujin + Interfaces.appKey +"&s=221";
	boolean isLocation;
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wodefujin, null);
		// Location is started here, before onActivityCreated, so that updates are already running
		// when the loading thread begins to wait for coordinates.
		getlocation();
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDataFromHttp = new MyHttp(getActivity());
		saveInFoService = new SaveInfoService(getActivity());
		wodefujin_type_title = (RelativeLayout) getView().findViewById(R.id.wodefujin_type_title);
		listView = (ListView) getView().findViewById(R.id.listview_wodefujin);
		listView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), false, true));
		listView.setOnItemClickListener(new wodefujingOnItemClickListener());
		themeChange();
		showProgress();
		// Code 0 marks the first load, for which the handler always builds a new adapter.
		getLotLat(0);
	}

	@Override
	public void themeChange() {
		super.themeChange();
		wodefujin_type_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	private void getlocation() {
		// The client is shared through the application object, so re-showing the fragment
		// configures and restarts this same instance.
		mLocationClient = ((UILApplication) getActivity().getApplication()).mLocationClient;
		LocationOption(mLocationClient);// 设置参数
		mLocationClient.start();
	}

	private void LocationOption(LocationClient mmLocationClient) {
		LocationClientOption locationOption = new LocationClientOption();
		locationOption.setOpenGps(true); 	 	 // 打开GPS
		locationOption.setCoorType("bd09ll");    // 设置坐标类型
		locationOption.setPriority(2); // 设置定位优先级
		locationOption.setAddrType("all");   	 // 设置返回地址
		locationOption.setProdName("BaiduLocation"); // 设置产品线名称
		locationOption.setScanSpan(5000);        // 设置定时定位的时间间隔。单位毫秒
		mmLocationClient.setLocOption(locationOption);
	}

	

/**
 * 启动线程 获取经纬度
 */
	private void getLotLat(final int what) {
		new Thread(new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public void run() {
				// Spins without sleeping, rereading the application's fields, until both
				// coordinates are nonzero; until some location result writes them, the request is
				// never sent.
				while(lot==0||lat==0){
					lot = ((UILApplication) getActivity().getApplication()).lot;
					lat = ((UILApplication) getActivity().getApplication()).lat;
				}
				// The local name shadows the field, so the base URL is kept intact. With lot 120.1
				// and lat 30.2 it ends in "&x=120.1&y=30.2".
				String URL = WodefujinFragment.this.URL + "&x=" + lot + "&y=" + lat;// 每次带上当前的位置
				Log.e("URI", URL + "  我的附近");
				String data = getDataFromHttp.obtainData(URL);
				// Only non-empty text other than "null" is parsed; anything else posts -1, which
				// shows the toast.
				if (data != null && !data.isEmpty() && !data.equals("") && !data.equals("null")) {
					nearMeList = parseNearMe(data);
					// The message carries only the code; the list reaches the handler through the
					// nearMeList field, which is written before the send.
					hander.sendEmptyMessage(what);
				} else {
					hander.sendEmptyMessage(-1);
				}
			}
		}).start();
	}
	@SuppressLint("HandlerLeak")
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				dismissProgress();
				adapter = new WodefujinAdapter(getActivity(), nearMeList);
				listView.setAdapter(adapter);
			}
			// Code 1 comes from re-showing the fragment: an existing adapter is updated in place,
			// otherwise a new one is built.
			if (msg.what == 1) {
				dismissProgress();
				if (adapter == null) {
					adapter = new WodefujinAdapter(getActivity(), nearMeList);
					listView.setAdapter(adapter);
				} else {
					adapter.updateListView(nearMeList);
				}
			}
			if (msg.what == -1) {
				dismissProgress();
				Toast.makeText(getActivity(), "周围没有店铺喔,亲,再走走吧！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Expects a top-level JSON array of objects, each with id, name, logo, address, amounts and
	 * distance. An empty array gives an empty list, while a missing key or non-array text throws
	 * JSONException, which leads to a null return.
	 */
	private List<NearMeBean> parseNearMe(String data) {
		List<NearMeBean> list = new ArrayList<NearMeBean>();
		try {
			JSONArray ja = new JSONArray(data);
			if (ja != null && ja.length() > 0) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.optJSONObject(i);
					NearMeBean item = new NearMeBean();
					item.setId(jo.getInt("id"));
					item.setName(jo.getString("name"));
					item.setLogo(jo.getString("logo"));
					item.setAddress(jo.getString("address"));
					item.setAmounts(jo.getString("amounts"));
					item.setDistance(jo.getString("distance"));
					list.add(item);
				}
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	

	/**
	 * 隐藏时停止定位，重新显示时重新定位并刷新列表
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			mLocationClient.stop();
		} else {
			showProgress();
			UILApplication app = (UILApplication) getActivity().getApplication();
			// Zeroing both the fragment's and the application's copies makes the wait loop block
			// until a new fix arrives, instead of reusing the old position.
			lot = lat = app.lot = app.lat = 0;// 等新的定位结果
			getlocation();
			getLotLat(1);
		}
	}
	private class wodefujingOnItemClickListener implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (adapter != null) {
			Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
			int i = ((NearMeBean) adapter.getItem(position)).getId();
			intent.putExtra("id", ((NearMeBean) adapter.getItem(position)).getId());
			intent.putExtra("title", "");
			// The clicked shop's id is stored under "NearMe" before the detail screen opens; the
			// intent itself carries the id as an int and an empty title.
			saveInFoService.saveData("NearMe",
					((NearMeBean) adapter.getItem(position)).getId() + "");
			startActivity(intent);
		}

	}
}
}
