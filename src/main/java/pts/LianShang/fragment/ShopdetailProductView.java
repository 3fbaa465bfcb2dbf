/*
 * Builds a standalone product-list view for ShopDetailActivity, using a PullToRefreshView around a
 * ListView instead of a fragment. The constructor inflates the layout and wires the listeners.
 * When the activity already has a shop bean, it schedules one load of page 0 on a Timer thread
 * after 300 ms. PdcListTask posts the request, parses the reply into pdcListBean and sends codes
 * to pdclistHandler. The handler shows or hides the activity's progress and fills the ListView
 * adapter.
 */
package pts.LianShang.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.ProductListAdapter;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcListBean;
import pts.LianShang.data.PdcListItemBean;
import pts.LianShang.pyw2749.ProductDetailActivity;
import pts.LianShang.pyw2749.R;
import pts.LianShang.pyw2749.ShopDetailActivity;
import pts.LianShang.widget.PullToRefreshView;

public class ShopdetailProductView implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_PDCLIST = 3;

	private LayoutInflater inflater;
	/**
	 * Holds the context weakly. Every use casts it to ShopDetailActivity, so the view must be
	 * built from that activity and used while it is alive.
	 */
	private WeakReference<Context> wr;
	private ProductListAdapter productListAdapter;
	private MyHttp getDateFromHttp;
	private String id, postdata;
	private PdcListBean pdcListBean;
	private Timer timer;
	private View view;
	private PullToRefreshView refreshView;
	private ListView listView;
	private int page = 0;
	/**
	 * Created on the constructor's thread, normally the main thread, so progress and adapter
	 * changes run there.
	 */
	private Handler pdclistHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_PROGRESS_SHOW:

				((ShopDetailActivity) wr.get()).showProgress();
				break;

			case MSG_PROGRESS_DISMISS:
				((ShopDetailActivity) wr.get()).dismissProgress();
				break;

			case MSG_ADDDATA_PDCLIST:
				((ShopDetailActivity) wr.get()).dismissProgress();
				// The first successful load creates and sets the adapter; later loads pass the new
				// list to updata.
				if (productListAdapter == null) {
					productListAdapter = new ProductListAdapter(wr.get(),
							pdcListBean.getList());
					listView.setAdapter(productListAdapter);
				} else {
					productListAdapter.updata(pdcListBean.getList());
				}
				break;

			default:
				break;

			}
		}
	};

	private void sendHandlerMessage(int what) {
		Message msg = pdclistHandler.obtainMessage();
		msg.what = what;
		pdclistHandler.sendMessage(msg);
	}

	public ShopdetailProductView(Context c) {
		wr = new WeakReference<Context>(c);
		getDateFromHttp = new MyHttp(wr.get());
		inflater = LayoutInflater.from(wr.get());
		view = inflater.inflate(R.layout.subfragment_shopdetail_product, null);
		refreshView = (PullToRefreshView) view.findViewById(R.id.refreshview);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		listView = (ListView) view.findViewById(R.id.listview_product_list);
		listView.setOnItemClickListener(this);
		if (((ShopDetailActivity) wr.get()).shopDetailBean != null) {
			id = ((ShopDetailActivity) wr.get()).shopDetailBean.getId();
			postdata = "appkey=" + Interfaces.appKey + "&pid=" + id + "&page="
					+ page + "&sort=0";
			timer = new Timer();
			// Only page 0 is requested; page never changes in this class.
			timer.schedule(new PdcListTask(), 300);
		}
	}

	public View getShopdetailProductView() {

		return view;
	}

	private class PdcListTask extends TimerTask {

		@Override
		public void run() {
			// Prepares a Looper on this one-shot timer thread so code needing one, such as the
			// toast, can run. Calling quit before loop lets run end at once.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String content = getDateFromHttp.obtainDataForPost(
					Interfaces.URL_PDCLIST, postdata);
			if (!TextUtils.isEmpty(content)) {
				pdcListBean = ParseData.parsePdcList(content);
				if (pdcListBean != null) {
					if (pdcListBean.getReturns().equals("0")) {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
						ToastUtil
								.showToast(pdcListBean.getMessage(), wr.get());
					} else {
						sendHandlerMessage(MSG_ADDDATA_PDCLIST);
					}
				} else {

					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			} else {

				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}

			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}
	}

	/**
	 * This is not a lifecycle callback. The owner must call it to release the adapter.
	 */
	public void onDestroyView() {
		if (productListAdapter != null) {
			productListAdapter.release();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (productListAdapter != null) {
			Intent intent = new Intent(wr.get(), ProductDetailActivity.class);
			intent.putExtra("id", ((PdcListItemBean)
					productListAdapter.getItem(position)).getId());
			// CLEAR_TOP closes activities above an existing ProductDetailActivity in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			wr.get().startActivity(intent);
		}
	}

	/**
	 * Both pull gestures end their refresh animation at once without loading any data.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshView.onFooterRefreshComplete();

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshView.onHeaderRefreshComplete();

	}
}
