/*
 * Builds an Alipay order string from an Order, signs it, and runs the payment on a background
 * thread as soon as the helper is constructed. The worker threads hand their results back through
 * mHandler, which parses the payment result, toasts its memo and finishes the purchase-flow
 * activities along with the given activity. createOrderInfo, sign and getSignType together produce
 * the request string, and getOutTradeNo supplies an order number when the Order has none.
 * pay_check is a separate account-existence query reported through the same handler.
 */
package pts.LianShang.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import pts.LianShang.control.ToastUtil;
import pts.LianShang.pyw2749.BuyActivity;
import pts.LianShang.pyw2749.MyOrderActivity;
import pts.LianShang.pyw2749.OrderConfirmActivity;
import pts.LianShang.pyw2749.OrderDetailActivity;
import pts.LianShang.pyw2749.ProductDetailActivity;
import pts.LianShang.util.StringUtils;

/*
 * 工具类
 */
public class AliPayHelp {
    /**
     * Message codes telling mHandler whether msg.obj holds a payment result string or an
     * account-check Boolean.
     */
    private static final int PAY_RESULT = 1;
    private static final int PAY_CHECK = 2;
    private Order order;
    private Activity activity;

    public AliPayHelp(Activity activity, Order order) {
        this.activity = activity;
        this.order = order;
        // Payment starts from the constructor, so creating an AliPayHelp is enough to launch it;
        // mHandler, set by a field initializer, already exists at this point.
        pay_statrt();
    }

    /**
     * check whether the device has authentication alipay account.
     */
    public void pay_check() {
        // checkAccountIfExist runs on a new thread, and its Boolean is posted back as a PAY_CHECK
        // message.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(activity);
                // 调用查询接口，获取查询结果
                boolean isExist = payTask.checkAccountIfExist();

                Message msg = new Message();
                msg.what = PAY_CHECK;
                msg.obj = isExist;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void pay_statrt() {
        try {
            String orderInfo = createOrderInfo(order);
            Log.i("orderInfo", orderInfo);
            // 对订单做RSA 签名
            String sign = sign(orderInfo);
            // Only the signature is URL-encoded; the order fields keep their quoted raw values,
            // giving orderInfo&sign="..."&sign_type="RSA".
            sign = URLEncoder.encode(sign, "UTF-8");

            // 仅需对sign 做URL编码
            final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
            Log.i("payInfo", payInfo);

            // PayTask.pay blocks until the payment flow ends, so it runs on a new thread and its
            // result string is forwarded to mHandler as PAY_RESULT.
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(activity);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(payInfo);

                    Message msg = new Message();
                    msg.what = PAY_RESULT;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();

        } catch (UnsupportedEncodingException e) {
            // Reached only if UTF-8 encoding of the signature fails; no payment thread is started
            // in that case.
            Log.e("pay_error", e + "");
            e.printStackTrace();
        }

    }

    /**
     * Created while the helper is constructed, so it delivers on that thread's Looper, and the
     * helper has to be built on a thread that has one.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case PAY_RESULT: {
                // 获取交易状态码，具体状态代码请参看文档
                Result result = new Result((String) msg.obj);
                String resultMsg = result.memo;
                String resultStatus = result.resultStatus;
                // The memo is shown and the flow's activities are finished whatever resultStatus
                // holds.
                ToastUtil.showToast(resultMsg, activity);
                // 关闭支付流程中打开的界面
                if (MyOrderActivity.intence != null) {
                    MyOrderActivity.intence.finish();
                }
                if (OrderConfirmActivity.intence != null) {
                    OrderConfirmActivity.intence.finish();
                }
                if (BuyActivity.intence != null) {
                    BuyActivity.intence.finish();
                }
                if (ProductDetailActivity.intence != null) {
                    ProductDetailActivity.intence.finish();
                }
                if (OrderDetailActivity.intence != null) {
                    OrderDetailActivity.intence.finish();
                }
                activity.finish();
            }
                break;
            case PAY_CHECK: {
                boolean result = (Boolean) msg.obj;
                if (result) {
                    // 存在支付宝账户，可以做支付操作
                } else {
                    // 不存在支付宝账户
                }
            }
                break;
            default:
                break;
            }
        };
    };

    /**
     * create the order info. 创建订单信息
     */
    public String createOrderInfo(Order order) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + order.getPartner_zfb() + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + order.getSeller_id_zfb() + "\"";

        // 商户网站唯一订单号
        String orderId = null;
        // An order id carried by the Order wins, and an empty one falls back to a locally
        // generated number.
        if (!StringUtils.isEmpty(order.getOrderId())) {
            orderId = order.getOrderId();
        } else {
            orderId = getOutTradeNo();
        }
        orderInfo += "&out_trade_no=" + "\"" + orderId + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + order.getSubject() + "\"";

        // 提示信息
        orderInfo += "&body=" + "\"" + order.getBody() + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + order.getPrice() + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + order.getNotify_url_zfb() + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // Every value is wrapped in double quotes; service, payment_type, charset, the 30-minute
        // it_b_pay timeout and return_url are fixed values.
        return orderInfo += "&return_url=\"m.alipay.com\"";
    }

    /**
     * get the out_trade_no for an order.
     * 
     * 订单号产生
     */
    public String getOutTradeNo() {
        // Joins a ten-digit month-to-second stamp with a random int and keeps the first 15
        // characters; for example 0315142530 plus 1234567890 gives 031514253012345, and a negative
        // int brings its minus sign, as in 0315142530-1234.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * sign the order info. 对订单信息进行签名
     * 
     * @param content
     *            待签名订单信息
     */
    public String sign(String content) {
        // Signs with the private key held by the Order rather than a key stored in this class.
        return SignUtils.sign(content, order.getPrivate_key_zfb());
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

}
