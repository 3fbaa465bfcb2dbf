/*
 * Shows a list fetched with tid "0" and routes taps either to a sub-list screen or to a product
 * list. onActivityCreated wires the views, then starts TypeListTask on a plain thread. The task
 * posts message codes to typeHandler, and only the handler touches views. The worker writes
 * list_pdcTypeItemBeans and the handler reads it once the message arrives. typeListAdapter stays
 * null until then, so item taps before the list loads do nothing.
 */
package pts.LianShang.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.List;

import pts.LianShang.adapter.TypeListAdapter;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcTypeItemBean;
import pts.LianShang.pyw2749.MainActivity;
import pts.LianShang.pyw2749.ProductListActivity;
import pts.LianShang.pyw2749.ProductTypeListAcitivty;
import pts.LianShang.pyw2749.R;
import pts.LianShang.pyw2749.SearchActivity;

/**
 * @描述 分类界面(底部栏option)：顶级分类列表，界面和流程同TypeActivity
 */
public class TypeFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Message codes sent from TypeListTask to typeHandler.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_TYPELIST = 3;
	private static final int MSG_PRODUCT_LSIT = 5;
	/** 顶级分类的上级id */
	private static final String TID_TOP = "0";

	private MyHttp getDateFromHttp;
	private List<PdcTypeItemBean> list_pdcTypeItemBeans;
	private TypeListAdapter typeListAdapter;
	private RelativeLayout relative_type_title;
	private ListView listView_type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_type, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDateFromHttp = new MyHttp(getActivity());

		TextView main_type = (TextView) getView().findViewById(R.id.main_type);
		// MainActivity.main_type is a static label; when it is null or empty, the default string
		// resource is shown instead.
		if (!TextUtils.isEmpty(MainActivity.main_type)) {
			main_type.setText(MainActivity.main_type);
		} else {
			main_type.setText(getResources().getString(R.string.main_btns_2));
		}

		relative_type_title = (RelativeLayout) getView().findViewById(
				R.id.relative_type_title);
		listView_type = (ListView) getView().findViewById(R.id.listview_type);
		listView_type.setOnItemClickListener(this);
		// With (false, true), images keep loading while the user drags the list but pause during a
		// fling.
		listView_type.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), false, true));
		ImageView image_search = (ImageView) getView().findViewById(
				R.id.image_search);
		image_search.setOnClickListener(this);

		// Must run after relative_type_title is found, because themeChange sets its background.
		themeChange();

		// Started last, so every view the handler touches already exists when results arrive.
		new Thread(new TypeListTask()).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter is null until the list has loaded, so taps during loading are ignored.
		if (typeListAdapter != null) {
			PdcTypeItemBean pdcTypeItemBean = (PdcTypeItemBean) typeListAdapter
					.getItem(position);
			Intent intent;
			// getNum is parsed as an int. A value above zero opens the sub-list screen with the
			// item's child list. Zero or below opens the product list for this id. A non-numeric
			// value throws NumberFormatException.
			if (Integer.valueOf(pdcTypeItemBean.getNum()) > 0) {
				intent = new Intent(getActivity(), ProductTypeListAcitivty.class);
				intent.putParcelableArrayListExtra("subtypelist",
						pdcTypeItemBean.getList());
			} else {
				intent = new Intent(getActivity(), ProductListActivity.class);
				intent.putExtra("id", pdcTypeItemBean.getId());
			}
			// Both branches pass the tapped item's name as the next screen's title.
			intent.putExtra("title", pdcTypeItemBean.getName());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_search) {
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			// The type extra picks SearchActivity's mode; here it is always TYPE_SEARCH_PRODUCE.
			intent.putExtra("type", SearchActivity.TYPE_SEARCH_PRODUCE);
			startActivity(intent);
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		// themeColor must be a hex string that Color.parseColor accepts, or it throws
		// IllegalArgumentException.
		relative_type_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter is still null when the fragment is destroyed before the list loaded.
		if (typeListAdapter != null) {
			typeListAdapter.release();
		}
	}

	private void sendHandlerMessage(int what) {
		// obtainMessage takes a pooled Message already targeted at typeHandler, so this can be
		// called from the worker thread.
		Message msg = typeHandler.obtainMessage();
		msg.what = what;
		typeHandler.sendMessage(msg);
	}

	/**
	 * Created along with the fragment, so it delivers on that thread's looper. The worker reaches
	 * the UI only through this handler.
	 */
	private Handler typeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) { // 已离开界面（Fragment 已脱离 Activity）
				return;
			}
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_TYPELIST:
				// Closes the dialog, then builds an adapter over the list the worker just stored.
				dismissProgress();
				typeListAdapter = new TypeListAdapter(getActivity(),
						list_pdcTypeItemBeans);
				listView_type.setAdapter(typeListAdapter);
				break;
			case MSG_PRODUCT_LSIT:
				// 没有子分类时直接进商品列表
				dismissProgress();
				Intent intent = new Intent(getActivity(), ProductListActivity.class);
				// Also reached when the request or parsing failed, since both leave the list null
				// or empty. The product list then opens with id "0" and a blank title.
				intent.putExtra("title", "");
				intent.putExtra("id", TID_TOP);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/** 取顶级分类 */
	private class TypeListTask implements Runnable {
		@Override
		public void run() {
			// Shown before the blocking network call; every path below ends in a message that
			// dismisses it.
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String content = getDateFromHttp.obtainDataForPost(
					Interfaces.homeType, "appkey=" + Interfaces.appKey + "&tid="
							+ TID_TOP);
			// An empty response leaves the list as it was, which is null on the first run.
			if (!TextUtils.isEmpty(content)) {
				list_pdcTypeItemBeans = ParseData.parsePdcType(content);
			}
			if (list_pdcTypeItemBeans != null && list_pdcTypeItemBeans.size() > 0) {
				sendHandlerMessage(MSG_ADDDATA_TYPELIST);
			} else {
				sendHandlerMessage(MSG_PRODUCT_LSIT);
			}
		}
	}
}
