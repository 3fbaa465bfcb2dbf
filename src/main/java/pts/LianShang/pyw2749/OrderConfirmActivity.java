/*
 * Shows an order confirmation screen for one inventory item. It loads the order preview from the
 * server, lets the user pick a delivery address and a courier, then submits the order. After
 * submitting, it either starts Alipay payment or closes the purchase screens. Each network call
 * runs as a TimerTask on a background Timer thread, stores its result in shared fields
 * (sureOrderBean, addOrderBean, toastStr) and posts a message code to sureOrderHandler, which
 * makes every view change on the main thread. Submitting does nothing until a preview has loaded,
 * and a successful order also fires a request to the group-status URL built from jid.
 */
package pts.LianShang.pyw2749;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.SureOrderListAdapter;
import pts.LianShang.alipay.AliPayHelp;
import pts.LianShang.alipay.Order;
import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MDCode;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.AddOrderBean;
import pts.LianShang.data.Bean;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PostListItemBean;
import pts.LianShang.data.SureOrderBean;
import pts.LianShang.util.StringUtils;
import pts.LianShang.widget.MyListDiaLog;

/**
 *
 * 订单确认
 *
 *
 */
public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes handled by sureOrderHandler; background tasks post these instead of touching
     * views themselves.
     */
    private static final int MSG_PROGRESS_SHOW = 1;
    private static final int MSG_PROGRESS_DISMISS = 2;
    private static final int MSG_ADDDATA_LIST = 3;
    private static final int MSG_ADDORDER_SUCCESS = 4;
    private static final int MSG_SHOW_MESSAGE = 5;
    /**
     * Sent right after a successful order so the group-status request runs after the payment
     * handling has been queued.
     */
    private static final int MSG_UPDATE_TUGOU = 6;

    private RelativeLayout relative_title, relative_address;
    private TextView total_icon;
    private Button btn_submit;
    private ListView listView;
    private ImageView image_back;
    private TextView tv_nametel, tv_total, tv_price_total, tv_post_total;
    private Button btn_post_list;
    private EditText edit_feedback;
    private SureOrderListAdapter sureOrderListAdapter;
    /**
     * Order preview parsed from the server; it stays null until DownLoadOrder succeeds, and
     * submit, courier selection and address updates all check it first.
     */
    private SureOrderBean sureOrderBean;
    /**
     * Result of the order submission, written on the timer thread and read on the main thread once
     * MSG_ADDORDER_SUCCESS arrives.
     */
    private AddOrderBean addOrderBean;
    private MyHttp getDateFromHttp;
    private SaveInfoService saveInfoService;
    /**
     * A new Timer is created each time a task is scheduled; earlier Timer objects are not
     * cancelled here.
     */
    private Timer timer;
    /**
     * Form-encoded request bodies for the preview request and for the order submission.
     */
    private String postdata_sureorder, postdata_xiadan;
    /**
     * Static handle to the latest instance, set in onCreate so other screens can reach it.
     */
    public static OrderConfirmActivity intence = null;
    private String tuangouStateURL;
    /**
     * Courier chosen in the dialog, or defaulted to the first offered one; its id is appended as
     * post_id on submit.
     */
    private Bean selected_PostBean;

    private Order order;

    /**
     * Filled by parsePrivateRSA from the submission response and handed to the Alipay order.
     */
    private String rsa_key = "";
    /**
     * Price passed in by the caller; when not null it overrides the preview's price and the first
     * item's price.
     */
    private String hprice = "";
    /**
     * Server message for MSG_SHOW_MESSAGE; each task writes it before posting that message so the
     * handler reads the new text.
     */
    private String toastStr = "";
    private String type = null;
    private String jid = null;
    private String id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sureorder);
        ActivityManager.getInstance().addActivity(this);
        intence = this;

        // A single Order instance is reused for every payment attempt from this screen.
        order = new Order();
        initview();
    }

    /**
     * Binds views and reads the intent extras type, jid, id and hprice. It then builds the preview
     * request body and starts loading the preview in the background.
     */
    private void initview() {
        getDateFromHttp = new MyHttp(this);
        saveInfoService = new SaveInfoService(this);
        relative_title = (RelativeLayout) findViewById(R.id.relative_sureorder_1);

        listView = (ListView) findViewById(R.id.listview_member_sureorder);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);

        btn_submit = (Button) findViewById(R.id.btn_sureorder_submit);
        btn_submit.setOnClickListener(this);
        tv_nametel = (TextView) findViewById(R.id.tv_sureorder_nametel);

        relative_address = (RelativeLayout) findViewById(R.id.relative_sureorder_3);
        relative_address.setOnClickListener(this);

        btn_post_list = (Button) findViewById(R.id.btn_post_list);
        btn_post_list.setOnClickListener(this);

        edit_feedback = (EditText) findViewById(R.id.edit_sureorder_1);

        total_icon = (TextView)findViewById(R.id.total_icon);
        tv_total = (TextView) findViewById(R.id.tv_sureorder_total);
        tv_price_total = (TextView) findViewById(R.id.tv_sureorder_proprice);
        tv_post_total = (TextView) findViewById(R.id.tv_sureorder_freight);

        // themeChange colours relative_title and btn_submit, so it must run after both are found.
        themeChange();

        this.type = getIntent().getStringExtra("type");
        this.jid = getIntent().getStringExtra("jid");
        this.id = getIntent().getStringExtra("id");
        // Group-status URL requested by UpDateTugou after a successful order.
        this.tuangouStateURL = Interfaces.URL_SHARE + "newmallapp/hotview/group_status.php?appkey=" + Interfaces.appKey
                + "&jid=" + jid;
        // 请求确认订单页需要传的参数
        postdata_sureorder = "appkey=" + Interfaces.appKey + "&token=" + saveInfoService.getData("token")
                + "&inventory=" + this.id;
        this.hprice = getIntent().getStringExtra("hprice");
        // The progress shown here is dismissed by DownLoadOrder through the handler on every
        // outcome.
        sendHandlerMessage(MSG_PROGRESS_SHOW);
        timer = new Timer();
        // A delay of 0 runs the download at once, but on the Timer's own thread, so the network
        // call stays off the main thread.
        timer.schedule(new DownLoadOrder(), 0);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;

            /* 地址跳转 */
            case R.id.relative_sureorder_3:
                // The placeholder text that addDataSureOrder sets when the preview has no address
                // picks the screen: add an address (501) or select one (502).
                if (tv_nametel.getText().toString().trim().equals("请添加收货地址")) {
                    Intent intent = new Intent(this, MemberSureOrderAddressAddActivity.class);
                    startActivityForResult(intent, 501);

                } else {
                    Intent intent = new Intent(this, MemberSureOrderAddressSelectActivity.class);
                    startActivityForResult(intent, 502);
                }
                break;

            case R.id.btn_post_list:
                // The courier button does nothing until a preview with at least one courier option
                // has loaded.
                if (sureOrderBean != null && sureOrderBean.getList_post()!= null && sureOrderBean.getList_post().size() > 0) {
                    createPostListDialog(sureOrderBean.getList_post());
                }
                break;

            /* 提交订单 */
            case R.id.btn_sureorder_submit:

                // Submitting needs a saved token, otherwise only a login toast appears; with a
                // token but no loaded preview, the click is ignored.
                if (!TextUtils.isEmpty(saveInfoService.getData("token"))) {
                    if (sureOrderBean != null ) {
                        // 请求提交订单页需要传的参数,有留言加留言
                        if (TextUtils.isEmpty(edit_feedback.getText().toString())) {
                            //没有留言
                            if (!StringUtils.isEmpty(this.type) && type.equals("type")){
                                postdata_xiadan = "appkey=" + Interfaces.appKey
                                        + "&token=" + saveInfoService.getData("token")
                                        + "&address=" + sureOrderBean.getAddress_id()
                                        + "&inventory="+this.id + "&jid=" + jid;
                            } else {
                                postdata_xiadan = "appkey=" + Interfaces.appKey
                                        + "&token=" + saveInfoService.getData("token")
                                        + "&address=" + sureOrderBean.getAddress_id()
                                        + "&inventory="+this.id + "&jid=" + jid;
                            }
                        } else {
                            //有留言
                            postdata_xiadan = "appkey=" + Interfaces.appKey
                                    + "&token=" + saveInfoService.getData("token")
                                    + "&address=" + sureOrderBean.getAddress_id()
                                    + "&inventory="+this.id + "&remark=" + Uri.encode(edit_feedback.getText().toString())
                                    + "&jid=" + jid;
                        }

                        // addDataSureOrder preselects the first courier whenever the preview
                        // offers any, so post_id is sent unless no courier was offered.
                        if (this.selected_PostBean != null){
                            postdata_xiadan +="&post_id="+this.selected_PostBean.getId();
                        }
                        sendHandlerMessage(MSG_PROGRESS_SHOW);
                        timer = new Timer();
                        // CommitOrderTask posts postdata_xiadan in the background; the progress
                        // shown just before is dismissed by its handler messages.
                        timer.schedule(new CommitOrderTask(), 0);
                    }
                } else {
                    ToastUtil.showToast("请用户先登录！", this);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Converts courier entries into Bean rows (id, name, empty description, price, max price) in
     * the same order, so a dialog position maps to the same courier. A null or empty list still
     * opens the dialog, with no rows.
     */
    public void createPostListDialog(List<PostListItemBean> listsBean) {
        List<Bean> lists = new ArrayList<Bean>();
        if (listsBean != null && listsBean.size() > 0) {
            String[] post_list = new String[listsBean.size()];
            for (int i = 0; i < listsBean.size(); i++) {
                String id = listsBean.get(i).getId();
                String title = listsBean.get(i).getName();
                String desc = "";
                String price =  listsBean.get(i).getPrice();
                String price_max = listsBean.get(i).getPrice_max();
                lists.add(new Bean(id, title, desc, price, price_max));
            }
        }
        myDiaLog(lists);
    }

    public void myDiaLog(final List<Bean> list) {
        final MyListDiaLog mDialog = new MyListDiaLog(this, list, "快递选择", 1);
        mDialog.show();
        mDialog.setClicklistener(new MyListDiaLog.ClickListenerInterface() {

            @Override
            public void doClck(int ClickPositon) {
                // A tap stores the chosen courier, recomputes the totals and closes the dialog; a
                // null row leaves the dialog open.
                if (list.get(ClickPositon) != null) {
                    //记录选中的快递
                    selected_PostBean = list.get(ClickPositon);
                    //change freight and total
                    String title = list.get(ClickPositon).getTitle();
                    String price = list.get(ClickPositon).getPrice();
                    String price_max = list.get(ClickPositon).getPrice_max();
                    totalPriceChange(title, price, price_max);
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * 根据选中的快递更新运费和总价
     */
    private void totalPriceChange(String title, String price, String price_max) {
        // Picks the total from the goods price, the preview freight and the chosen courier price,
        // with one branch for each combination of goods price and freight being empty. Example:
        // goods "100", freight empty, courier "12" gives 100 + 12 = 112, formatted by
        // StringUtils.getPrice. With both goods price and freight present, the courier price
        // replaces the freight in the sum: 100 + 8 = 108, or 100 + 10 = 110 when the courier price
        // is empty.
        String shangpingjia = StringUtils.getPrice(sureOrderBean.getPrice());
        String yunfei = StringUtils.getPrice(sureOrderBean.getPost());
        if (StringUtils.isEmpty(shangpingjia) && StringUtils.isEmpty(yunfei)) {
            // Both branches show the courier price; only the currency icon differs, so an empty
            // price leaves the total blank without the icon.
            if (StringUtils.isEmpty(price)) {
                //don't show total icon
                total_icon.setVisibility(View.GONE);

                //show total= 下拉选中物流数据
                tv_total.setText(price);
            } else {
                //show total icon
                total_icon.setVisibility(View.VISIBLE);

                //show total= 下拉选中物流数据
                tv_total.setText(price);
            }
        } else if (!StringUtils.isEmpty(shangpingjia) && StringUtils.isEmpty(yunfei)) {
            total_icon.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(price)) {

                //show total= 商品单价 + 下拉选中物流价格
                tv_total.setText(StringUtils.getPrice((Double.parseDouble(shangpingjia) + Double
                        .parseDouble(price)) + ""));
            } else {
                //show total= 商品单价
                tv_total.setText(shangpingjia);
            }
        } else if (StringUtils.isEmpty(shangpingjia) && !StringUtils.isEmpty(yunfei)) {
            total_icon.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(price)) {

                //show total= price = 下拉选中物流数据
                tv_total.setText(price);

            } else {

                //show total= 物流价格
                tv_total.setText(yunfei);
            }
        } else {
            total_icon.setVisibility(View.VISIBLE);
            //show total= 商品单价 + 下拉选中物流价格（没有则运费）
            tv_total.setText(StringUtils.getPrice((Double.parseDouble(shangpingjia) + Double
                    .parseDouble(StringUtils.isEmpty(price) ? yunfei : price)) + ""));
        }
        // An empty goods price is shown as a negotiated price rather than an amount.
        if (!StringUtils.isEmpty(shangpingjia)) {
            //show 商品总额
            tv_price_total.setText("商品总额:￥" + shangpingjia);
        } else {
            //show 商品总额
            tv_price_total.setText("商品总额:价格面议");
        }
        // Preview freight takes precedence on the freight line. Only when it is empty does the
        // courier price appear, and only then is the courier button relabelled as title plus
        // price, e.g. "Express" and "8" give "Express8" and "运费:￥8".
        if (!StringUtils.isEmpty(yunfei)) {
            //show 运费:price of yunfei
            tv_post_total.setText("运费:￥" + yunfei);
        } else {
            if (!StringUtils.isEmpty(price)) {
                //show 上下选中的快递
                btn_post_list.setText(title + price);
                //show 运费:price 下拉选中的快递选择价格
                tv_post_total.setText("运费:￥" + price);
            } else {
                // Neither preview freight nor a courier price: shipping is shown as free.
                tv_post_total.setText("运费:免邮费");
            }
        }
    }

    @Override
    public void themeChange() {
        super.themeChange();
        // themeColor comes from BaseActivity; Color.parseColor throws IllegalArgumentException for
        // a string it cannot parse.
        relative_title.setBackgroundColor(Color.parseColor(themeColor));
        btn_submit.setBackgroundColor(Color.parseColor(themeColor));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 501 (a new address was added) reloads the whole preview from the server. Result
        // 502 (an existing address was chosen) patches the address fields locally without a
        // request.
        switch (requestCode) {
            // 返回重新布局界面
            case 501:
                if (resultCode == RESULT_OK) {
                    // 重新获取订单数据
                    postdata_sureorder = "appkey=" + Interfaces.appKey + "&token="
                            + saveInfoService.getData("token") + "&inventory="
                            + getIntent().getStringExtra("id");
                    sendHandlerMessage(MSG_PROGRESS_SHOW);
                    timer = new Timer();
                    // The reload starts after 380 ms, with the progress indicator shown in the
                    // meantime.
                    timer.schedule(new DownLoadOrder(), 380);
                }
                break;
            case 502:
                if (resultCode == RESULT_OK) {
                    // The returned address id is stored on the preview and is what the next submit
                    // sends as address.
                    if(sureOrderBean!=null) {
                        sureOrderBean.setAddress_address(data.getStringExtra("address_address"));
                        sureOrderBean.setAddress_id(data.getStringExtra("address_id"));
                        sureOrderBean.setAddress_name(data.getStringExtra("address_name"));
                        sureOrderBean.setAddress_tel(data.getStringExtra("address_tel"));
                        tv_nametel.setText(sureOrderBean.getAddress_name() + ","
                                + sureOrderBean.getAddress_tel() + "\n"
                                + sureOrderBean.getAddress_address());
                    }
                }
                break;

            default:
                break;
        }
    }

    // 下载数据给界面赋值
    private class DownLoadOrder extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread: the response is parsed here, and the outcome reaches the
            // screen only through handler messages.
            String orderDatas = getDateFromHttp.obtainDataForPost(Interfaces.URL_ORDER_CHECK,
                    postdata_sureorder);
            if (!TextUtils.isEmpty(orderDatas)) {
                sureOrderBean = ParseData.parseSureOrderList(orderDatas);

                if (sureOrderBean != null) {
                    // A returns value of "0" counts as a rejection: its message is toasted and the
                    // list stays empty. Any other value counts as success.
                    if (sureOrderBean.getReturns().equals("0")) {
                        toastStr = sureOrderBean.getMessage();
                        sendHandlerMessage(MSG_PROGRESS_DISMISS);
                        sendHandlerMessage(MSG_SHOW_MESSAGE);

                    } else {
                        // The hprice override is applied before MSG_ADDDATA_LIST is posted, so the
                        // totals drawn on the main thread already use it; it expects the item list
                        // to have at least one entry.
                        if (hprice != null) {
                            sureOrderBean.setPrice(hprice);
                            sureOrderBean.getList().get(0).setPrice(hprice);
                        }

                        sendHandlerMessage(MSG_PROGRESS_DISMISS);
                        sendHandlerMessage(MSG_ADDDATA_LIST);

                    }
                } else {
                    // An unparsable or empty response only hides the progress, without any
                    // message.
                    sendHandlerMessage(MSG_PROGRESS_DISMISS);
                }
            } else {
                sendHandlerMessage(MSG_PROGRESS_DISMISS);
            }
        }
    }

    // 订单提交成功后更新团购活动数据，未成功不调用接口
    private class CommitOrderTask extends TimerTask {

        @Override
        public void run() {

            // On success the handler receives MSG_ADDORDER_SUCCESS and then MSG_UPDATE_TUGOU in
            // that order; the progress is dismissed inside the success case.
            String orderAdd = getDateFromHttp.obtainDataForPost(Interfaces.URL_ORDER_ADD,
                    postdata_xiadan);
            if (!TextUtils.isEmpty(orderAdd)) {
                addOrderBean = ParseData.parseAddOrder(orderAdd);
                if (addOrderBean != null) {
                    // As with the preview, "0" means the server refused the order and its message
                    // is shown.
                    if (addOrderBean.getReturns().equals("0")) {
                        toastStr = addOrderBean.getMessage();
                        sendHandlerMessage(MSG_PROGRESS_DISMISS);
                        sendHandlerMessage(MSG_SHOW_MESSAGE);
                    } else {
                        sendHandlerMessage(MSG_ADDORDER_SUCCESS);
                        sendHandlerMessage(MSG_UPDATE_TUGOU);
                    }
                } else {
                    sendHandlerMessage(MSG_PROGRESS_DISMISS);
                }
            } else {
                sendHandlerMessage(MSG_PROGRESS_DISMISS);
            }
        }
    }

    // 团购活动支持更新
    private class UpDateTugou extends TimerTask {

        @Override
        public void run() {
            // Fires the group-status request; the response is not used.
            if (getDateFromHttp != null && !StringUtils.isEmpty(tuangouStateURL)) {
                getDateFromHttp.obtainData(tuangouStateURL);
            }
        }
    }

    /**
     * Created during activity construction on the main thread, so this Handler uses the main
     * looper and runs every message from the timer threads on the UI thread.
     */
    private Handler sureOrderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_SHOW:
                    showProgress();
                    break;

                case MSG_PROGRESS_DISMISS:
                    dismissProgress();
                    break;

                case MSG_ADDDATA_LIST:

                    // Hides the progress, then fills the list, address, courier and totals from
                    // sureOrderBean.
                    dismissProgress();
                    addDataSureOrder();
                    break;

                case MSG_ADDORDER_SUCCESS:
                    dismissProgress();
                    //添加订单成功后，支付逻辑
                    if (addOrderBean != null) {
                        // Any payment type other than "alipay" is treated as a submitted order:
                        // the purchase screens are closed and the merchant is left to make
                        // contact.
                        if (addOrderBean.getType().equals("alipay")) {
                            parsePrivateRSA(addOrderBean);
                            order.setSubject(addOrderBean.getPartner());
                            order.setBody(addOrderBean.getBody());
                            order.setOrderId(addOrderBean.getOrder_id());
                            // Payment starts only when the displayed total is non-empty, is not
                            // the negotiated-price text and the goods price is non-empty;
                            // otherwise the negotiated-price notice is shown and the screens
                            // close.
                            String orderPrice = tv_total.getText().toString().trim();
                            String shangpingjia = StringUtils.getPrice(sureOrderBean.getPrice());
                            if (!StringUtils.isEmpty(orderPrice) && !orderPrice.equals("价格面议") && !StringUtils.isEmpty(shangpingjia)){
                                // The amount charged is the server's order price, not the total
                                // shown on screen.
                                order.setPrice(addOrderBean.getPrice()); // 按服务器的订单金额收款
                                order.setNotify_url_zfb(addOrderBean.getHttp_return());
                                order.setSeller_id_zfb(addOrderBean.getAlipay_pid());
                                order.setPartner_zfb(addOrderBean.getAlipay_pid());
                                order.setPrivate_key_zfb(rsa_key);
                                order.setPublic_key_zfb("");
                                // Payment is started by constructing AliPayHelp with this activity
                                // and the filled order.
                                new AliPayHelp(OrderConfirmActivity.this, order);
                            } else {
                                ToastUtil.showToastL("价格面议的产品不支持支付宝支付\n订单已提交，请等待商家与您联系！", OrderConfirmActivity.this);
                                // Closes the earlier purchase-flow screens through their static
                                // handles, then this screen, so going back does not return into
                                // the finished purchase.
                                if (MyOrderActivity.intence != null) {
                                    MyOrderActivity.intence.finish();
                                }

                                if (BuyActivity.intence != null) {
                                    BuyActivity.intence.finish();
                                }
                                if (MemberShoppingCartActivity.intence != null) {
                                    MemberShoppingCartActivity.intence.finish();
                                }
                                if (ProductDetailActivity.intence != null) {
                                    ProductDetailActivity.intence.finish();
                                }

                                OrderConfirmActivity.this.finish();

                            }
                        } else {
                            ToastUtil.showToast("订单已提交，请等待商家与您联系！", OrderConfirmActivity.this);
                            if (MyOrderActivity.intence != null) {
                                MyOrderActivity.intence.finish();
                            }

                            if (BuyActivity.intence != null) {
                                BuyActivity.intence.finish();
                            }
                            if (MemberShoppingCartActivity.intence != null) {
                                MemberShoppingCartActivity.intence.finish();
                            }
                            if (ProductDetailActivity.intence != null) {
                                ProductDetailActivity.intence.finish();
                            }

                            OrderConfirmActivity.this.finish();

                        }
                    }

                    break;

                case MSG_UPDATE_TUGOU:
                    timer = new Timer();
                    // Runs UpDateTugou after 1 ms on a fresh Timer thread, keeping the request off
                    // the main thread.
                    timer.schedule(new UpDateTugou(), 1);
                    break;

                case MSG_SHOW_MESSAGE:
                    ToastUtil.showToast(toastStr, OrderConfirmActivity.this);
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Builds a marker as MD5(order_id + price) + "partner_rsa" and Base64-encodes it. Every
     * occurrence of that encoded text is then removed from partner_rsa, and what remains is
     * Base64-decoded into rsa_key. If partner_rsa is empty, rsa_key keeps its previous value.
     */
    private void parsePrivateRSA(AddOrderBean addOrderBean2) {
        if (addOrderBean2 != null) {
            String key = addOrderBean2.getOrder_id() + addOrderBean2.getPrice();
            String signKey = MDCode.getMd5Value(key) + "partner_rsa";
            if (!TextUtils.isEmpty(addOrderBean2.getPartner_rsa())) {
                String key_1 = addOrderBean2.getPartner_rsa();
                // Base64.DEFAULT ends its output with a line break; the trim on the next line
                // removes it so the text matches inside partner_rsa.
                String aaa = Base64.encodeToString(signKey.getBytes(), Base64.DEFAULT);
                String key_2 = key_1.replace(aaa.trim(), "");
                byte[] ccc = Base64.decode(key_2.trim(), Base64.DEFAULT);
                rsa_key = new String(ccc);
            }
        }
    }

    /**
     * Creates the list adapter on the first load and updates it on later loads. It then sets the
     * address line or the placeholder that onClick checks, and draws the totals.
     */
    public void addDataSureOrder() {
        if (sureOrderBean != null) {
            if (sureOrderListAdapter == null) {
                sureOrderListAdapter = new SureOrderListAdapter(this, sureOrderBean.getList());
                listView.setAdapter(sureOrderListAdapter);
            } else {
                sureOrderListAdapter.updata(sureOrderBean.getList());
            }

            // An address id decides whether contact details are shown or the placeholder, and that
            // placeholder makes onClick open the add-address screen.
            if (!TextUtils.isEmpty(sureOrderBean.getAddress_id())) {
                tv_nametel.setText(sureOrderBean.getAddress_name() + ","
                        + sureOrderBean.getAddress_tel() + "\n"
                        + sureOrderBean.getAddress_address());
            } else {
                tv_nametel.setText("请添加收货地址");
            }
            String shangpingjia = StringUtils.getPrice(sureOrderBean.getPrice());
            StringUtils.getPrice(sureOrderBean.getPost());
            if (StringUtils.isEmpty(shangpingjia)) {
                tv_price_total.setText("商品总额:￥" + shangpingjia);
            } else {
                tv_price_total.setText("商品总额:价格面议");
            }

            // The first courier is preselected, so a submit sends a post_id even if the dialog is
            // never opened.
            if(sureOrderBean.getList_post() != null && sureOrderBean.getList_post().size() > 0){
                String title = sureOrderBean.getList_post().get(0).getName();
                String price = sureOrderBean.getList_post().get(0).getPrice();
                String postid = sureOrderBean.getList_post().get(0).getId();
                String price_max = sureOrderBean.getList_post().get(0).getPrice_max();

                this.selected_PostBean = new Bean(postid, title, "", price, price_max);

                //total price change：
                totalPriceChange(title, price, price_max);
            } else {
                tv_post_total.setText("运费:免邮费");
                // Empty strings make totalPriceChange use only the goods price and preview
                // freight.
                totalPriceChange("", "", "");
            }
        }
    }

    /**
     * obtainMessage takes a Message from the shared pool; this is called from both the timer
     * threads and the main thread.
     */
    private void sendHandlerMessage(int what) {
        Message message = sureOrderHandler.obtainMessage();
        message.what = what;
        sureOrderHandler.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter exists only if a preview has loaded, so it is released only in that case.
        if (sureOrderListAdapter != null) {
            sureOrderListAdapter.release();
        }
    }
}
