/*
 * Shows a shop's products inside ShopDetailActivity as rows added by hand to a LinearLayout. Loads
 * run on a one-shot Timer thread. PdcListTask posts the form to the list URL, parses the reply and
 * sends a message code to pdclistHandler, which builds rows on the main thread through addPdcList.
 * The first page replaces all rows, while addMore fetches the next page into a separate bean and
 * appends it. The fields page, postdata and the two beans are shared by the timer thread and the
 * handler, so postdata must be set before a task is scheduled.
 */
package pts.LianShang.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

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
import pts.LianShang.util.StringUtils;

public class ShopdetailProductFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Message codes sent from the timer thread. The handler acts only on the two list codes; the
	 * progress codes reach empty cases.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_PDCLIST = 3;
	private static final int MSG_ADDMORE_PDCLIST = 4;

	private LayoutInflater inflater;
	private ProductListAdapter productListAdapter;
	private ImageLoader imageLoader;
	private MyHttp getDateFromHttp;
	/**
	 * id is the shop id taken from the host activity. postdata is the form body for the next
	 * request and is rebuilt each time page changes.
	 */
	private String id, postdata;
	/**
	 * pdcListBean holds the first page and supplies the page count used by addMore. pdcListBean2
	 * holds only the latest appended page.
	 */
	private PdcListBean pdcListBean, pdcListBean2;
	private Timer timer;

	private LinearLayout linear_content;
	/**
	 * Zero-based page index sent to the server. addMore raises it, and the task lowers it again
	 * when a load fails.
	 */
	private int page = 0;
	/**
	 * Set by updataList so the next initial load skips the show-progress message; the task clears
	 * it again.
	 */
	private boolean isupdata = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.subfragment_shopdetail_product,
				null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDateFromHttp = new MyHttp(getActivity());
		imageLoader = ImageLoader.getInstance();

		inflater = LayoutInflater.from(getActivity());
		linear_content = (LinearLayout) getView().findViewById(
				R.id.linear_content);

		// The host must be ShopDetailActivity, or the cast throws. With no shop bean yet, nothing
		// loads here.
		if (((ShopDetailActivity) getActivity()).shopDetailBean != null) {
			id = ((ShopDetailActivity) getActivity()).shopDetailBean.getId();

			postdata = "appkey=" + Interfaces.appKey + "&pid=" + id + "&page="
					+ page + "&sort=0";
			timer = new Timer();
			// The first page is requested 300 ms later on a new Timer thread.
			timer.schedule(new PdcListTask(1), 300);
		}
	}

	private class PdcListTask extends TimerTask {
		// 1==初始化,2==加载更多
		private int type;

		public PdcListTask(int which) {
			type = which;
		}

		@Override
		public void run() {
			// Gives the timer thread a Looper so code that needs one, such as showing a toast, can
			// run here. Each task runs on its own new Timer thread, so prepare is called once per
			// thread.
			Looper.prepare();
			switch (type) {
			case 1:
				if (!isupdata) {
					sendHandlerMessage(MSG_PROGRESS_SHOW);
				} else {
					isupdata = false;
				}
				String content = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_PDCLIST, postdata);
				if (!TextUtils.isEmpty(content)) {
					pdcListBean = ParseData.parsePdcList(content);
					if (pdcListBean != null) {
						// A returns value of "0" is the server's failure flag. Its message is
						// toasted and no rows change.
						if (pdcListBean.getReturns().equals("0")) {
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							ToastUtil.showToast(pdcListBean.getMessage(),
									getActivity());
						} else {
							// Only a code is sent; the handler reads the parsed bean from the
							// field.
							sendHandlerMessage(MSG_ADDDATA_PDCLIST);
						}
					} else {

						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {

					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			case 2:
				sendHandlerMessage(MSG_PROGRESS_SHOW);
				String content2 = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_PDCLIST, postdata);
				if (!TextUtils.isEmpty(content2)) {
					pdcListBean2 = null;
					pdcListBean2 = ParseData.parsePdcList(content2);
					if (pdcListBean2 != null) {
						if (pdcListBean2.getReturns().equals("0")) {
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							ToastUtil.showToast(pdcListBean2.getMessage(),
									getActivity());
							// Undoes the increment made in addMore so a later call asks for the
							// same page again. The same happens on a parse failure or an empty
							// reply.
							page = page - 1;
						} else {
							sendHandlerMessage(MSG_ADDMORE_PDCLIST);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
						page = page - 1;
					}
				} else {

					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					page = page - 1;
				}
				break;

			default:
				break;
			}

			// Quitting first makes loop() return at once, so run ends and the timer thread is not
			// held by the Looper.
			Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
			Looper.loop();
		}
	}

	/**
	 * Created on the thread that builds the fragment, so messages are handled on that thread,
	 * where views may be changed.
	 */
	private Handler pdclistHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_PROGRESS_SHOW:

				break;

			case MSG_PROGRESS_DISMISS:

				break;
			case MSG_ADDMORE_PDCLIST:

				if (pdcListBean2 != null
						&& pdcListBean2.getList().size() > 0) {

					addPdcList(pdcListBean2);
				}

				break;
			case MSG_ADDDATA_PDCLIST:
				// For an initial or refresh load, old rows and dividers are cleared before page 0
				// is drawn.
				linear_content.removeAllViews();
				addPdcList(pdcListBean);

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Inflates one row per item and fills its texts, image and click target. Each row is appended
	 * with a 1-pixel divider to linear_content. A null bean or an empty list returns without
	 * changes.
	 */
	private void addPdcList(PdcListBean bean) {

		if (bean == null || bean.getList() == null
				|| bean.getList().size() <= 0) {
			return;
		}
		for (int i = 0; i < bean.getList().size(); i++) {
			PdcListItemBean itemBean = bean.getList().get(i);
			View view = inflater.inflate(R.layout.item_listview_product_list,
					null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.image_item_product_list);
			TextView tv_title = (TextView) view
					.findViewById(R.id.tv_item_product_list_title);
			TextView tv_price = (TextView) view
					.findViewById(R.id.tv_item_product_list_price);
			TextView tv_sale = (TextView) view
					.findViewById(R.id.tv_item_product_list_shouchu);
			TextView tv_moods = (TextView) view
					.findViewById(R.id.tv_item_product_list_renqi);
			TextView yj_price = (TextView) view
					.findViewById(R.id.tv_item_product_list_price_yj);
			// Draws the original price struck through.
			yj_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			imageLoader.displayImage(itemBean.getImg(), imageView);
			String yuanjia = StringUtils.getPrice(itemBean.getPrice_yj());
			String youhuijia = StringUtils.getPrice(itemBean.getPrice());

			// Chooses the price layout. With both prices, the current price is shown and the
			// original appears struck through beside it. With one price, that one is shown and the
			// struck field is hidden. With neither, a text meaning the price is negotiable is
			// shown.
			if (!StringUtils.isEmpty(yuanjia)
					&& !StringUtils.isEmpty(youhuijia)) {
				tv_price.setText("￥" + youhuijia);
				yj_price.setVisibility(LinearLayout.VISIBLE);
				yj_price.setText("￥" + yuanjia);

			} else if (!StringUtils.isEmpty(yuanjia)
					&& StringUtils.isEmpty(youhuijia)) {
				tv_price.setText("￥" + yuanjia);
				yj_price.setVisibility(LinearLayout.GONE);
			} else if (StringUtils.isEmpty(yuanjia)
					&& !StringUtils.isEmpty(youhuijia)) {
				tv_price.setText("￥" + youhuijia);
				yj_price.setVisibility(LinearLayout.GONE);
			} else {

				tv_price.setText("价格面议");

			}
			tv_title.setText(itemBean.getName());
			tv_sale.setText("最近售出:" + itemBean.getShiyong());

			tv_moods.setText("人气:" + itemBean.getRenqi());
			// The item id rides in the view tag and is read back in the listener. String.valueOf
			// turns a missing tag into the text "null".
			view.setTag(R.string.tag_id, itemBean.getId());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),
							ProductDetailActivity.class);
					i.putExtra("id", String.valueOf(v.getTag(R.string.tag_id)));
					 // CLEAR_TOP closes activities above an existing ProductDetailActivity in the
					 // task before the intent is delivered.
					 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			});

			linear_content.addView(view);
			// 添加分割线
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);

			View line = new View(getActivity());
			line.setBackgroundColor(getResources().getColor(
					R.color.line_divider_list));
			line.setLayoutParams(lp);
			linear_content.addView(line);

		}

	}

	/**
	 * Posts a bare code from any thread to the main-thread handler.
	 */
	private void sendHandlerMessage(int what) {
		Message msg = pdclistHandler.obtainMessage();
		msg.what = what;
		pdclistHandler.sendMessage(msg);
	}

	/**
	 * Reloads page 0 at once and replaces all rows. isupdata keeps the show-progress message from
	 * being sent.
	 */
	public void updataList() {
		if (((ShopDetailActivity) getActivity()).shopDetailBean != null) {
			isupdata = true;
			page = 0;
			id = ((ShopDetailActivity) getActivity()).shopDetailBean.getId();

			postdata = "appkey=" + Interfaces.appKey + "&pid=" + id + "&page="
					+ page + "&sort=0";
			timer = new Timer();
			timer.schedule(new PdcListTask(1), 0);
		}
	}

	/**
	 * Loads the next page and appends it. The rows value from the first page is used as the page
	 * count and must parse as an integer. With rows "3", pages 0 to 2 load; a call made on page 2
	 * raises page to 3, fails the test and is undone.
	 */
	public void addMore() {
		if (((ShopDetailActivity) getActivity()).shopDetailBean != null) {
			if (pdcListBean == null || TextUtils.isEmpty(pdcListBean.getRows())) {
				return;
			}
			page++;

			if (page <= Integer.valueOf(pdcListBean.getRows()) - 1) {
				id = ((ShopDetailActivity) getActivity()).shopDetailBean
						.getId();

				postdata = "appkey=" + Interfaces.appKey + "&pid=" + id
						+ "&page=" + page + "&sort=0";
				timer = new Timer();
				timer.schedule(new PdcListTask(2), 0);
			} else {
				page--;
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (productListAdapter != null) {
			productListAdapter.release();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (productListAdapter != null) {
			Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
			intent.putExtra("id", ((PdcListItemBean)
					productListAdapter.getItem(position)).getId());
			startActivity(intent);
		}
	}

}
