/*
 * Lets the user pick a product's specification, attribute options and quantity, then posts that
 * choice to the shopping-cart add endpoint. onCreate reads the product data from the launching
 * Intent, builds one option grid for the specification list and one grid per attribute group, and
 * chooses which price to show. Grid taps update gid or buff_map_send, and buy() folds these into
 * the form-style postdata string. AddShoppingCartTask sends the request on a Timer thread and
 * reports back through addCartHandler messages. Those messages drive the progress display and the
 * next screen, which the "to" extra chooses.
 */
package pts.LianShang.pyw2749;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import pts.LianShang.control.ActivityManager;
import pts.LianShang.control.MyHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.AddShoppingCartResultBean;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcDetailBean;
import pts.LianShang.util.StringUtils;
import pts.LianShang.widget.MyDiaLog;
import pts.LianShang.widget.MyGridView;

/**
 * 立即购买
 *
 */
public class BuyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static reference to the most recently created instance, assigned in onCreate before any view
     * setup.
     */
    public static BuyActivity intence = null;
    private RelativeLayout relative_buy_title;
    private ImageView image_back;
    private TextView price;
    private LinearLayout linear_content;
    private TextView tv_buy_title;
    private Button btn_sure;
    private EditText edit_count;
    private ImageView car_add, car_lose;
    private MyAdapter adaprer;
    /**
     * hpirce, yuanjia and youhuijia pass through StringUtils.getPrice, while guigejia keeps the
     * raw extra; initview reads all four only to choose the displayed price.
     */
    private String hpirce, guigejia, yuanjia, youhuijia;
    private String id = "";
    private String type = null;
    private String jid = null;
    private String to;
    private SaveInfoService saveInfoService;
    private MyHttp getDateFromHttp;
    private String postdata;
    private AddShoppingCartResultBean resultBean;
    /**
     * Quantity driven by the plus and minus buttons, starting at 1; buy() posts the EditText text,
     * not this value.
     */
    int count = 1;
    /**
     * Starts at 1 and is set to 2 by every tap on any option grid.
     */
    int selectState = 1;
    private LayoutInflater inflate;
    private DisplayMetrics displayMetrics;
    private int dpwidth;
    /**
     * Holds one entry per attribute group, keyed by the group id (getGuige_title_id), each value
     * shaped {"id": group id, "val": option id}; a later pick in the same group replaces the
     * earlier entry.
     */
    private HashMap<String, JSONObject> buff_map_send;
    /**
     * Id of the selected specification; addDate defaults it to the first entry, and it stays null
     * when there is no specification list, so buy() then leaves out the gid parameter.
     */
    private String gid;
    private List<PdcDetailBean> list_buff, guige_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        // Registers this screen with the app-wide ActivityManager.
        ActivityManager.getInstance().addActivity(this);
        intence = this;
        initview();
    }

    private void initview() {
        inflate = getLayoutInflater();
        WindowManager wm = this.getWindowManager();
        displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        dpwidth = displayMetrics.widthPixels;
        buff_map_send = new HashMap<String, JSONObject>();
        getDateFromHttp = new MyHttp(BuyActivity.this);
        saveInfoService = new SaveInfoService(BuyActivity.this);
        relative_buy_title = (RelativeLayout) findViewById(R.id.relative_buy_1);
        tv_buy_title = (TextView) findViewById(R.id.tv_buy_title);
        price = (TextView) findViewById(R.id.price);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        car_add = (ImageView) findViewById(R.id.car_add);
        car_add.setOnClickListener(this);
        car_lose = (ImageView) findViewById(R.id.car_lose);
        car_lose.setOnClickListener(this);
        btn_sure = (Button) findViewById(R.id.btn_buy_sure);
        btn_sure.setOnClickListener(this);
        edit_count = (EditText) findViewById(R.id.edit_buy_count);
        linear_content = (LinearLayout) findViewById(R.id.linear_buy_content);
        // Unchecked casts of serializable extras; a missing extra yields null, which addDate and
        // addShuXin check before building grids.
        list_buff = (List<PdcDetailBean>) getIntent().getSerializableExtra(
                "list_buff");
        guige_list = (List<PdcDetailBean>) getIntent().getSerializableExtra(
                "guige_list");
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        jid = getIntent().getStringExtra("jid");
        to = getIntent().getStringExtra("to");
        hpirce = StringUtils.getPrice(getIntent().getStringExtra("hprice"));
        guigejia = getIntent().getStringExtra("guige_price");
        yuanjia = StringUtils.getPrice(getIntent().getStringExtra("yuanjia"));
        youhuijia = StringUtils.getPrice(getIntent().getStringExtra("jiage"));
        // "to" must be present or equals throws; "1" gives the cart title, "2" the buy title, and
        // any other value keeps the layout's default text. addCartHandler reads the same value to
        // pick the next step.
        if (to.equals("1")) {
            tv_buy_title.setText(getResources().getString(
                    R.string.shopping_cart_title));
        } else if (to.equals("2")) {
            tv_buy_title.setText(getResources().getString(R.string.buy_title));
        }

        // addDate runs before addShuXin, so the specification grid sits above the attribute grids
        // in linear_content.
        addDate();
        addShuXin();
        // Types "0" and "1" show hprice only. Other types prefer the specification price, then the
        // discount price, then the original price, else the negotiable-price text. For example,
        // with guige_price empty, yuanjia set and jiage empty, the original price is shown.
        if (type.equals("0") || type.equals("1")) {
            if (!StringUtils.isEmpty(hpirce)) {
                price.setText("￥" + hpirce);
            }
        } else {
            if (!StringUtils.isEmpty(guigejia)) {// 判断规格是否为空
                if (guige_list != null && guige_list.size() > 0) {// 判断规格集合是否为空
                    // Showing the first specification's price matches the default gid and the
                    // first cell that MyAdapter highlights.
                    price.setText("￥" + guige_list.get(0).getGuige_price());// 不为空默认显示第一个规格的价格
                } else {
                    price.setText("￥" + guigejia);
                }
            } else {
                if (!StringUtils.isEmpty(yuanjia)
                        && !StringUtils.isEmpty(youhuijia)) {// 如果原价和优惠价都不为空
                    price.setText("￥" + youhuijia);
                } else if (StringUtils.isEmpty(yuanjia)
                        && !StringUtils.isEmpty(youhuijia)) {// 原价为空
                    price.setText("￥" + youhuijia);
                } else if (!StringUtils.isEmpty(yuanjia)
                        && StringUtils.isEmpty(youhuijia)) {// 优惠价格为空
                    price.setText("￥" + yuanjia);
                } else {
                    price.setText("价格面议");

                }
            }

        }

        // Runs last because it colours views that initview looks up above.
        themeChange();


    }

    /**
     * Adds a single "规格" grid for guige_list, if it has entries, and keeps gid and the price text
     * in step with the tapped cell.
     */
    public void addDate() {
        //规格
        if ((guige_list != null) && (guige_list.size() > 0)) {
            View view = inflate.inflate(R.layout.guige_item, null);
            TextView tv_title = (TextView) view.findViewById(R.id.guige_title);
            tv_title.setText("规格");
            // Default selection is index 0, the same cell MyAdapter highlights through its initial
            // selectedPosition.
            gid = guige_list.get(0).getGuige_id();
            MyGridView gridview = (MyGridView) view.findViewById(R.id.guige_gridview);
            adaprer = new MyAdapter(guige_list);
            gridview.setAdapter(adaprer);
            AdapterView.OnItemClickListener click = new AdapterView.OnItemClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onItemClick(AdapterView<?> v, View view, int position, long id) {
                    selectState = 2;
                    gid = guige_list.get(position).getGuige_id();
                    price.setText("￥" + guige_list.get(position).getGuige_price());
                    ((MyAdapter) v.getAdapter()).setSelectedPosition(position);// 规格网格自己的（adaprer 已指向最后一组属性）
                    // Repaints every child as unselected, then paints the tapped child in
                    // themeColor; getChildAt can return null, hence the check.
                    for (int i = 0; i < guige_list.size(); i++) {
                        TextView tv = (TextView) v.getChildAt(i);
                        if (tv != null) {
                            tv.setTextColor(getResources().getColor(R.color.black_666666));
                            GradientDrawable drawable2 = new GradientDrawable();
                            drawable2.setStroke(1, Color.parseColor("#dddddd"));
                            drawable2.setColor(getResources().getColor(R.color.white));
                            tv.setBackground(drawable2);
                        }

                    }
                    TextView tv = (TextView) v.getChildAt(position);
                    tv.setTextColor(getResources().getColor(R.color.white));
                    GradientDrawable drawable2 = new GradientDrawable();
                    drawable2.setStroke(1, Color.parseColor("#dddddd"));
                    drawable2.setColor(Color.parseColor(themeColor));
                    tv.setBackground(drawable2);
                }
            };
            gridview.setOnItemClickListener(click);
            // Uses a themeColor selector so press feedback looks like the selected state.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(1, Color.parseColor("#dddddd"));
            drawable.setColor(Color.parseColor(themeColor));// 填充
            gridview.setSelector(drawable);//设置item背景选择器   
            linear_content.addView(view);
        }
    }

    /**
     * Builds one titled grid per attribute group in list_buff, each backed by that group's own
     * option list.
     */
    public void addShuXin() {
        if ((list_buff != null) && (list_buff.size() > 0)) {
            for (int i = 0; i < list_buff.size(); i++) {
                View view = inflate.inflate(R.layout.guige_item, null);
                TextView tv_title = (TextView) view.findViewById(R.id.guige_title);
                tv_title.setText(list_buff.get(i).getGuige_title());
                MyGridView gridview = (MyGridView) view.findViewById(R.id.guige_gridview);
                // Final locals let each group's click listener capture its own option list and
                // adapter, so taps in one grid never touch another group's state.
                final List<PdcDetailBean> shuxin = list_buff.get(i).getList();
                final MyAdapter shuxinAdapter = new MyAdapter(shuxin);
                adaprer = shuxinAdapter;
                gridview.setAdapter(adaprer);
                // Preloads each group's first option into buff_map_send, so buy() sends a value
                // for every group even without taps. An empty option list makes get(0) throw; the
                // catch swallows it and that group gets no entry.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", shuxin.get(0).getGuige_title_id());
                    jsonObject.put("val", shuxin.get(0).getGuige_id());
                    if (jsonObject != null) {
                        // Whichever branch runs, the entry ends up stored under the group id,
                        // replacing any earlier entry for that group.
                        if (buff_map_send.containsKey(shuxin.get(0).getGuige_id())) {
                            buff_map_send.remove(shuxin.get(0).getGuige_id());
                            buff_map_send.put(shuxin.get(0).getGuige_title_id(), jsonObject);
                        } else {
                            buff_map_send.put(shuxin.get(0).getGuige_title_id(), jsonObject);
                        }
                    }
                } catch (Exception e) {
                }
                AdapterView.OnItemClickListener click = new AdapterView.OnItemClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onItemClick(AdapterView<?> v, View view, int position, long id) {
                        // Builds the entry for the tapped option and stores it under its group id,
                        // replacing the group's default or previous pick.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            selectState = 2;
                            jsonObject.put("id", shuxin.get(position).getGuige_title_id());
                            jsonObject.put("val", shuxin.get(position).getGuige_id());
                            if (jsonObject != null) {
                                if (buff_map_send.containsKey(shuxin.get(position).getGuige_id())) {
                                    buff_map_send.remove(shuxin.get(position).getGuige_id());
                                    buff_map_send.put(shuxin.get(position).getGuige_title_id(), jsonObject);
                                } else {
                                    buff_map_send.put(shuxin.get(position).getGuige_title_id(), jsonObject);
                                }
                            }
                            // Recording the position keeps the highlight if the grid later
                            // rebuilds its cells through getView.
                            shuxinAdapter.setSelectedPosition(position);
                            for (int i = 0; i < shuxin.size(); i++) {
                                TextView tv = (TextView) v.getChildAt(i);
                                if (tv != null) {
                                    tv.setTextColor(getResources().getColor(R.color.black_666666));
                                    GradientDrawable drawable2 = new GradientDrawable();
                                    drawable2.setStroke(1, Color.parseColor("#dddddd"));
                                    drawable2.setColor(getResources().getColor(R.color.white));
                                    tv.setBackground(drawable2);
                                }

                            }
                            // The tapped cell gets white text on themeColor, the same look
                            // MyAdapter gives the selected position.
                            TextView tv = (TextView) v.getChildAt(position);
                            tv.setTextColor(getResources().getColor(R.color.white));
                            GradientDrawable drawable2 = new GradientDrawable();
                            drawable2.setStroke(1, Color.parseColor("#dddddd"));
                            drawable2.setColor(Color.parseColor(themeColor));
                            tv.setBackground(drawable2);
                        } catch (Exception e) {

                        }
                    }
                };
                gridview.setOnItemClickListener(click);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setStroke(1, Color.parseColor("#dddddd"));
                drawable.setColor(Color.parseColor(themeColor));// 填充
                gridview.setSelector(drawable);//设置item背景选择器   
                linear_content.addView(view);
            }
        }
    }

    /**
     * Handles back, confirm and the two quantity buttons registered in initview.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.image_back:
                finish();
                break;
            case R.id.btn_buy_sure:
                // A non-empty stored "token" counts as logged in; otherwise it opens ActivityLogin
                // and shows a prompt, and nothing is posted.
                if (!TextUtils.isEmpty(saveInfoService.getData("token"))) {
                    buy();
                } else {
                    Intent intent = new Intent(BuyActivity.this,
                            ActivityLogin.class);

                    startActivity(intent);
                    ToastUtil.showToast("请用户登录帐号！", BuyActivity.this);
                }
                break;
            case R.id.car_lose:
                // Quantity never goes below 1: from 1, minus gives 0, which resets to 1 and shows
                // "1". Each tap rewrites the EditText from count, so a typed quantity is replaced
                // on the next tap.
                count--;
                if (count <= 1) {
                    count = 1;
                    edit_count.setText("1");
                } else {
                    edit_count.setText(count + "");
                }
                break;
            case R.id.car_add:
                // Plus raises count by one and writes it to the EditText, for example from 3 to
                // "4".
                count++;
                if (count <= 1) {
                    edit_count.setText("1");
                } else {
                    edit_count.setText(count + "");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Checks the typed quantity, builds postdata from the current selections, then starts the cart
     * request off the main thread.
     */
    public void buy() {
        if (TextUtils.isEmpty(edit_count.getText().toString())) {
            ToastUtil.showToast("请填写数量！", BuyActivity.this);
        } else {
            // The pattern accepts only ASCII digits, so "2a" is rejected while "0" and "007" pass;
            // the empty case is already handled above.
            Pattern p = Pattern.compile("^[0-9]*$");
            Matcher m = p.matcher(edit_count.getText().toString());
            if (m.matches() == false) {
                ToastUtil.showToast("请正确填写数量！", BuyActivity.this);
            } else {
                // buff_map_send is filled only by addShuXin, which requires list_buff to be
                // non-null and non-empty, so iterating list_buff here is safe whenever the map has
                // entries.
                if ((buff_map_send != null) && (buff_map_send.size() > 0)) {
                    JSONArray arr = new JSONArray();
                    // Builds the buff array in list_buff group order and skips groups that have no
                    // entry; it is appended to postdata as its JSON text.
                    for (int i = 0; i < list_buff.size(); i++) {
                        if (buff_map_send.containsKey(list_buff.get(i).getGuige_title_id())) {
                            arr.put(buff_map_send.get(list_buff.get(i).getGuige_title_id()));
                        }
                    }
                    // gid is appended only when a specification was set; the other parameters are
                    // the same in both branches.
                    if (StringUtils.isEmpty(gid)) {
                        postdata = "appkey=" + Interfaces.appKey + "&token="
                                + saveInfoService.getData("token") + "&pid=" + id
                                + "&num=" + edit_count.getText().toString()
                                + "&buff=" + arr.toString() + "&type=" + type;
                    } else {
                        postdata = "appkey=" + Interfaces.appKey + "&token="
                                + saveInfoService.getData("token") + "&pid=" + id
                                + "&num=" + edit_count.getText().toString()
                                + "&buff=" + arr.toString() + "&type=" + type
                                + "&gid=" + gid;
                    }
                } else {
                    // With no attribute entries the buff parameter is left out entirely.
                    if (StringUtils.isEmpty(gid)) {
                        postdata = "appkey=" + Interfaces.appKey + "&token="
                                + saveInfoService.getData("token") + "&pid="
                                + id + "&type=" + type + "&num="
                                + edit_count.getText().toString();
                    } else {
                        postdata = "appkey=" + Interfaces.appKey + "&token="
                                + saveInfoService.getData("token") + "&pid="
                                + id + "&type=" + type + "&num="
                                + edit_count.getText().toString() + "&gid=" + gid;
                    }

                }
                // A fresh Timer per tap; delay 0 runs the task at once on the Timer's background
                // thread.
                timer = new Timer();
                timer.schedule(new AddShoppingCartTask(), 0);
            }
        }
    }

    /**
     * Calls the base implementation first, then paints the title bar, confirm button, quantity
     * buttons and count text with themeColor.
     */
    @Override
    public void themeChange() {
        super.themeChange();
        relative_buy_title.setBackgroundColor(Color.parseColor(themeColor));
        btn_sure.setBackgroundColor(Color.parseColor(themeColor));
        car_add.setBackgroundColor(Color.parseColor(themeColor));
        car_lose.setBackgroundColor(Color.parseColor(themeColor));
        edit_count.setTextColor(Color.parseColor(themeColor));
    }

    private Timer timer;
    /**
     * Message codes sent from AddShoppingCartTask and handled by addCartHandler.
     */
    private static final int MSG_PROGRESS_SHOW = 1;
    private static final int MSG_PROGRESS_DISMISS = 2;
    private static final int MSG_ADD_SHOPPINGCART_SUCCESS = 3;

    /**
     * Runs the blocking POST away from the UI thread and reports the outcome as a message code.
     */
    private class AddShoppingCartTask extends TimerTask {
        public void run() {
            // Gives this worker thread a Looper, which ToastUtil's toast needs when called off the
            // main thread.
            Looper.prepare();
            sendHandlerMessage(MSG_PROGRESS_SHOW);
            // Blocks until the response body is returned; an empty result is treated like a failed
            // request and only closes the progress.
            String sJson = getDateFromHttp.obtainDataForPost(
                    Interfaces.URL_SHOPPINGCART_ADD, postdata);
            if (!TextUtils.isEmpty(sJson)) {
                // resultBean is written here and later read by addCartHandler on the main thread
                // after the success message.
                resultBean = ParseData.parseAddShoppingCart(sJson);
                if (resultBean != null) {
                    // A returns value of "0" shows the server's message and closes the progress;
                    // any other value counts as success.
                    if (resultBean.getReturns().equals("0")) {
                        ToastUtil.showToast(resultBean.getMessage(),
                                BuyActivity.this);
                        sendHandlerMessage(MSG_PROGRESS_DISMISS);
                    } else {
                        sendHandlerMessage(MSG_ADD_SHOPPINGCART_SUCCESS);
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
     * Wraps a message code in a Message from addCartHandler's pool and queues it on that handler.
     */
    private void sendHandlerMessage(int msg_what) {
        Message msg = addCartHandler.obtainMessage();
        msg.what = msg_what;
        addCartHandler.sendMessage(msg);
    }

    /**
     * Created during construction on the main thread, so the no-argument Handler binds to the main
     * Looper and handleMessage runs where views and startActivity may be used.
     */
    private Handler addCartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_SHOW:
                    showProgress();
                    break;
                case MSG_PROGRESS_DISMISS:
                    dismissProgress();
                    break;
                case MSG_ADD_SHOPPINGCART_SUCCESS:
                    dismissProgress();
                    // With "to" equal to "1" it asks whether to open the cart; with "2" it passes
                    // the returned id plus from, type and jid to OrderConfirmActivity.
                    if (to.equals("1")) {
                        mDialog();
                    } else if (to.equals("2")) {
                        if (resultBean != null) {
                            Intent intent = new Intent(BuyActivity.this, OrderConfirmActivity.class);
                            intent.putExtra("id", resultBean.getId());
                            intent.putExtra("from", getIntent().getStringExtra("from"));
                            intent.putExtra("type", type);
                            intent.putExtra("jid", jid);
                            startActivity(intent);
                        }

                    }
                    break;
            }
        }
    };

    /**
     * 自定义对话框
     */
    private void mDialog() {
        // Shows a yes/no dialog after a successful cart add; "是" opens the cart screen and "否"
        // only closes the dialog.
        String title = "提示";
        String msg = "添加成功是否进入购物车";
        final MyDiaLog mDialog = new MyDiaLog(BuyActivity.this, title, msg, "是", "否");
        mDialog.show();
        mDialog.setClicklistener(new MyDiaLog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                mDialog.dismiss();
                Intent intent = new Intent(BuyActivity.this, MemberShoppingCartActivity.class);
                // Forwards "from" as "productdetail" only when that was the incoming value; any
                // other or missing value becomes an empty string.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("from")) && getIntent().getStringExtra("from").equals("productdetail")) {
                    intent.putExtra("from", "productdetail");
                } else {
                    intent.putExtra("from", "");
                }
                startActivity(intent);

            }

            @Override
            public void doCancel() {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Backs one option grid, builds each cell's look from selectedPosition, and starts with the
     * first option highlighted.
     */
    class MyAdapter extends BaseAdapter {
        private int selectedPosition = 0;
        private View view;
        private List<PdcDetailBean> list;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public View getView() {
            return view;
        }

        public MyAdapter(List<PdcDetailBean> list) {
            this.list = list;
        }

        public void setView(View view) {
            this.view = view;
        }

        @Override
        public int getCount() {
            // A null option list shows an empty grid instead of throwing.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null and 0 from these two lookups; click handling reads the captured lists
            // by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // convertView is ignored, so every call inflates a new cell and repaints it from
            // scratch.
            View view = LayoutInflater.from(BuyActivity.this).inflate(R.layout.guige_item_item, null);
            final String name = list.get(position).getGuige_name();
            TextView mTextView = (TextView) view.findViewById(R.id.guige_item);
            // The selected cell gets white text on themeColor; the others get grey text on white,
            // both with the same light border.
            if (position == selectedPosition) {
                mTextView.setTextColor(getResources().getColor(R.color.white));
                GradientDrawable drawable2 = new GradientDrawable();
                drawable2.setStroke(1, Color.parseColor("#dddddd"));
                drawable2.setColor(Color.parseColor(themeColor));
                mTextView.setBackground(drawable2);
            } else {
                mTextView.setTextColor(getResources().getColor(R.color.black_666666));
                GradientDrawable drawable2 = new GradientDrawable();
                drawable2.setStroke(1, Color.parseColor("#dddddd"));
                drawable2.setColor(getResources().getColor(R.color.white));
                mTextView.setBackground(drawable2);
            }
            // An empty option name leaves the cell's layout default text in place.
            if (!StringUtils.isEmpty(name)) {
                mTextView.setText(name);
            }
            return view;
        }

    }
}
