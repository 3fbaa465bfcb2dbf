/*
 * Shows the signed-in user's collected products in a pull-to-refresh list, opens a product's
 * detail on tap, and deletes entries while in edit mode. Each network call runs on its own Timer
 * thread in PdcCollectListTask, which posts a token-signed form body, parses the reply into the
 * shared bean fields and then sends a message code to pdcCollectHanlder. That handler runs on the
 * main thread and applies the result to the adapter and the refresh header or footer. The task's
 * type picks the request: 1 loads a page to replace the list, 2 deletes one entry, 3 loads a page
 * to append.
 */
package pts.LianShang.pyw2749;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.PdcCollectGridAdapter;
import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcCollectBean;
import pts.LianShang.data.PdcCollectListBean;
import pts.LianShang.data.PdcCollectListItemBean;
import pts.LianShang.widget.PullToRefreshView;

public class ProductCollectActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PdcCollectGridAdapter.OnCollectListDeleteListener,
        PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    /**
     * Codes passed from the worker thread to pdcCollectHanlder: 1 and 2 show or hide progress, 3
     * replaces the list, 4 confirms a delete, 5 appends a page.
     */
    private static final int MSG_PROGRESS_SHOW = 1;
    private static final int MSG_PROGRESS_DISMISS = 2;
    private static final int MSG_ADDDATA_COLLECTLIST = 3;
    private static final int MSG_DELETE_COLLECT = 4;
    private static final int MSG_ADDDATA_ADD = 5;

    private ListView gridView;
    private ImageView image_back;
    private Button btn_edit;
    private RelativeLayout relative_title;
    private PullToRefreshView refreshview;

    private MyHttp getDateFromHttp;
    private PdcCollectListBean pdcCollectListBean;
    private PdcCollectBean pdcCollectBean;
    private String postdata_collectlist;
    private String postdata_delete;
    private Timer timer;
    private SaveInfoService saveInfoService;

    private PdcCollectGridAdapter collectGridAdapter;
    /**
     * Zero-based page index sent as the "page" parameter; header refresh resets it and footer
     * refresh advances it.
     */
    private int page = 0;
    /**
     * Total page count, read from the first successful list reply only, because it is set only
     * when the adapter is created; footer refresh compares it with page + 1.
     */
    private int rows;
    /**
     * Adapter position removed once the server confirms the delete.
     */
    private int delete_pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_collect);
        ActivityManager.getInstance().addActivity(this);
        initview();
    }

    private void initview() {
        getDateFromHttp = new MyHttp(this);
        saveInfoService = new SaveInfoService(this);
        relative_title = (RelativeLayout) findViewById(R.id.relative_product_collect_title);
        refreshview = (PullToRefreshView) findViewById(R.id.refreshview);
        refreshview.setOnFooterRefreshListener(this);
        refreshview.setOnHeaderRefreshListener(this);
        btn_edit = (Button) findViewById(R.id.btn_productcollect_edit);
        btn_edit.setOnClickListener(this);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        gridView = (ListView) findViewById(R.id.gridview_productcollect);
        gridView.setOnItemClickListener(this);
        // Pauses image loading only while the list is flinging, not during normal scrolling.
        gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

        // Needs relative_title to be found first, since themeChange colours it.
        themeChange();

        // The first request always asks for page 0 with the stored token.
        postdata_collectlist = "appkey=" + Interfaces.appKey + "&token="
                + saveInfoService.getData("token") + "&page=" + page;
        timer = new Timer();
        // A zero delay runs the task at once on the Timer's background thread, keeping the
        // blocking HTTP call off the UI thread.
        timer.schedule(new PdcCollectListTask(1), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_productcollect_edit:
                // The button label doubles as the mode flag: "编辑" (edit) switches to "完成" (done)
                // and shows the delete buttons, and the reverse hides them; any other label
                // changes nothing.
                if (btn_edit.getText().equals("编辑")) {
                    btn_edit.setText("完成");
                    if (collectGridAdapter != null) {
                        collectGridAdapter.setDeleteBtnVisible();
                    }
                } else if (btn_edit.getText().equals("完成")) {
                    btn_edit.setText("编辑");
                    if (collectGridAdapter != null) {
                        collectGridAdapter.setDeleteBtnInvisible();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void themeChange() {
        super.themeChange();
        // Color.parseColor throws IllegalArgumentException if themeColor is not a valid colour
        // string.
        relative_title.setBackgroundColor(Color.parseColor(themeColor));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Before the first list reply arrives there is no adapter, so taps are ignored.
        if (collectGridAdapter != null) {
            Intent intent = new Intent(ProductCollectActivity.this,
                    ProductDetailActivity.class);
            intent.putExtra("id",
                    ((PdcCollectListItemBean) (collectGridAdapter.getItem(position))).getId());
            startActivity(intent);
        }
    }

    /**
     * Called from the Timer threads; sendMessage hands the code to the main-thread handler, so no
     * view is touched off the UI thread.
     */
    private void sendHandlerMessage(int what) {
        Message msg = pdcCollectHanlder.obtainMessage();
        msg.what = what;
        pdcCollectHanlder.sendMessage(msg);
    }

    /**
     * Created while the activity's fields initialise on the main thread, so this Handler is bound
     * to the main Looper and all adapter and refresh-view changes happen here.
     */
    private Handler pdcCollectHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_SHOW:
                    showProgress();
                    break;
                case MSG_PROGRESS_DISMISS:
                    dismissProgress();
                    // 刷新、加载更多没取到也收回头部、尾部
                    refreshview.onHeaderRefreshComplete();
                    refreshview.onFooterRefreshComplete();
                    break;
                case MSG_ADDDATA_COLLECTLIST:
                    dismissProgress();
                    refreshview.onHeaderRefreshComplete();
                    // The first success builds the adapter and records rows; later page-0 loads
                    // from header refresh replace its data through updata instead.
                    if (collectGridAdapter == null) {
                        rows = Integer.valueOf(pdcCollectListBean.getRows()).intValue();
                        collectGridAdapter = new PdcCollectGridAdapter(ProductCollectActivity.this,
                                pdcCollectListBean.getList_collectList(), ProductCollectActivity.this);
                        gridView.setAdapter(collectGridAdapter);
                    } else {
                        collectGridAdapter.updata(pdcCollectListBean.getList_collectList());
                    }
                    break;
                case MSG_DELETE_COLLECT:
                    dismissProgress();
                    if (collectGridAdapter != null) {
                        // The row is removed locally only after the server reply was not "0", so a
                        // failed delete leaves the list unchanged.
                        collectGridAdapter.delete(delete_pos);
                    }
                    break;
                case MSG_ADDDATA_ADD:
                    dismissProgress();
                    refreshview.onFooterRefreshComplete();
                    if (collectGridAdapter != null) {
                        // Appends the page fetched by task type 3 to the rows already shown.
                        collectGridAdapter.addmore(pdcCollectListBean.getList_collectList());
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onDelete(int pos) {
        if (collectGridAdapter != null) {
            // Ignores positions beyond the current item count, e.g. a stale tap after the list
            // shrank.
            if (collectGridAdapter.getCount() > pos) {
                PdcCollectListItemBean itemBean = (PdcCollectListItemBean) collectGridAdapter.getItem(pos);
                // Delete request body: the item's id plus type=del, sent by task type 2.
                postdata_delete = "appkey=" + Interfaces.appKey
                        + "&id=" + itemBean.getId() + "&token="
                        + saveInfoService.getData("token") + "&type=del";
                timer = new Timer();
                timer.schedule(new PdcCollectListTask(2), 0);
                delete_pos = pos;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (collectGridAdapter != null) {
            // Only an adapter that was created (after a successful first load) is released.
            collectGridAdapter.release();
        }
    }

    /**
     * One-shot background job; type 1 and 3 read postdata_collectlist, type 2 reads
     * postdata_delete, so those strings are set before each task is scheduled.
     */
    private class PdcCollectListTask extends TimerTask {
        private int type;

        public PdcCollectListTask(int which) {
            type = which;
        }

        @Override
        public void run() {
            // Android requires a Looper on a thread that creates a Handler or Toast, and
            // ToastUtil.showToast is called from this thread below; each task runs on a fresh
            // Timer thread, so prepare is called once per thread.
            Looper.prepare();
            sendHandlerMessage(MSG_PROGRESS_SHOW);
            switch (type) {
                case 1: {
                    String content = getDateFromHttp.obtainDataForPost(
                            Interfaces.URL_PDC_COLLECTLIST, postdata_collectlist);
                    if (!TextUtils.isEmpty(content)) {
                        pdcCollectListBean = ParseData.parsePdcCollectList(content);
                        if (pdcCollectListBean != null) {
                            // A returns value of "0" means the server refused: its message is
                            // shown and progress dismissed; any other value counts as success.
                            if (pdcCollectListBean.getReturns().equals("0")) {
                                ToastUtil.showToast(pdcCollectListBean.getMessage(),
                                        ProductCollectActivity.this);
                                sendHandlerMessage(MSG_PROGRESS_DISMISS);
                            } else {
                                sendHandlerMessage(MSG_ADDDATA_COLLECTLIST);
                            }
                        } else {
                            sendHandlerMessage(MSG_PROGRESS_DISMISS);
                        }
                    } else {
                        sendHandlerMessage(MSG_PROGRESS_DISMISS);
                    }
                }
                    break;
                // Delete: on success the handler removes delete_pos from the adapter.
                case 2: {
                    String content = getDateFromHttp.obtainDataForPost(
                            Interfaces.URL_PDCCOLLECT, postdata_delete);
                    if (!TextUtils.isEmpty(content)) {
                        pdcCollectBean = ParseData.parsePdcCollect(content);
                        if (pdcCollectBean != null) {
                            if (pdcCollectBean.getReturns().equals("0")) {
                                ToastUtil.showToast(pdcCollectBean.getMessage(),
                                        ProductCollectActivity.this);
                                sendHandlerMessage(MSG_PROGRESS_DISMISS);
                            } else {
                                sendHandlerMessage(MSG_DELETE_COLLECT);
                            }
                        } else {
                            sendHandlerMessage(MSG_PROGRESS_DISMISS);
                        }
                    } else {
                        sendHandlerMessage(MSG_PROGRESS_DISMISS);
                    }
                }
                    break;
                // Same request as type 1, but success is sent as MSG_ADDDATA_ADD so the page is
                // appended rather than replacing the list.
                case 3: {
                    String content = getDateFromHttp.obtainDataForPost(
                            Interfaces.URL_PDC_COLLECTLIST, postdata_collectlist);
                    if (!TextUtils.isEmpty(content)) {
                        pdcCollectListBean = ParseData.parsePdcCollectList(content);
                        if (pdcCollectListBean != null) {
                            if (pdcCollectListBean.getReturns().equals("0")) {
                                ToastUtil.showToast(pdcCollectListBean.getMessage(),
                                        ProductCollectActivity.this);
                                sendHandlerMessage(MSG_PROGRESS_DISMISS);
                            } else {
                                sendHandlerMessage(MSG_ADDDATA_ADD);
                            }
                        } else {
                            sendHandlerMessage(MSG_PROGRESS_DISMISS);
                        }
                    } else {
                        sendHandlerMessage(MSG_PROGRESS_DISMISS);
                    }
                }
                    break;

                default:
                    break;
            }
            Looper.myLooper().quit(); // loop 随即返回，线程做完即结束
            Looper.loop();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // More pages remain while rows exceeds page + 1; with rows = 3, pages 0, 1 and 2 load, and
        // at page 2 the check 3 > 3 fails.
        if (rows > page + 1) {
            page++;
            postdata_collectlist = "appkey=" + Interfaces.appKey + "&token=" + saveInfoService.getData("token") + "&page=" + page;
            timer = new Timer();
            timer.schedule(new PdcCollectListTask(3), 0);
        } else {
            // Runs on the UI thread; the 300 ms sleep holds the footer briefly before it collapses
            // and the "no more data" toast appears.
            refreshview.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    refreshview.onFooterRefreshComplete();
                    Toast.makeText(ProductCollectActivity.this, "没有更多数据了~", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pull-down reloads from page 0; the reply replaces the list through updata, and rows
        // keeps the value from the first load.
        page = 0;
        postdata_collectlist = "appkey=" + Interfaces.appKey + "&token=" + saveInfoService.getData("token") + "&page=" + page;
        timer = new Timer();
        timer.schedule(new PdcCollectListTask(1), 0);
    }
}
