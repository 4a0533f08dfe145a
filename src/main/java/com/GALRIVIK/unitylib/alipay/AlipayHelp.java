/*
 * Builds an Alipay app-payment order string, pays it through the Alipay SDK and reports the
 * outcome through PayListener. pay formats the current time, then getOrderInfo fills a parameter
 * map with buildOrderParamMap. buildOrderParam and buildKeyValue join that map into sorted,
 * URL-encoded key=value pairs. alipay passes the string to PayTask.payV2 inside an AsyncTask and
 * maps the returned status to one of three listener callbacks on the main thread. Each instance
 * keeps the Activity that PayTask needs.
 */
package com.GALRIVIK.unitylib.alipay;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlipayHelp {

    private static final String TAG = "IGGAliPay";

    private static final String APP_ID = "YOUR_ALIPAY_APP_ID";
    private String IGGId;//客户端IGGID
    private Activity activity;

    public AlipayHelp(Activity activity, String igGId) {
        this.activity = activity;
        this.IGGId = igGId;
    }

    /**
     * @param payListener
     * @brief 构造待签名订单信息并进行 URL 编码
     */

    public void pay(String productId, String subject, String body, String price, String userId ,final PayListener payListener) {

        // The time is formatted once and passed to both order builders, so every string built in
        // this call carries the same timestamp, in local time to the second.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String times = df.format(System.currentTimeMillis());

        String preollfolder = getPreproccessOrderInfo(subject, body, price, getOutTradeNo(), getNotifyUrl(), times);

        try {
            URLEncoder.encode(preollfolder, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // getOrderInfo builds the same eight parameters with every value URL-encoded, and that
        // string becomes payInfo for the SDK; the listener is final so the anonymous AsyncTask can
        // call it later.
        alipay(activity, getOrderInfo(subject, body, price, getOutTradeNo(), getNotifyUrl(), times), payListener);
    }

    /**
     * payV2 runs in doInBackground so the blocking SDK call stays off the main thread, while
     * onPostExecute runs on the main thread, so every PayListener callback arrives there.
     */
    private void alipay(final Activity activity, final String payInfo, final PayListener payListener) {
        AsyncTask<Object, Integer, Object> asyncTask = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... args) {
                PayTask alipay = new PayTask(activity);
                Map<String, String> resultInfo = alipay.payV2(payInfo, true);
                Log.i(TAG, "resultInfo:" + resultInfo);
                return resultInfo;
            }

            @Override
            protected void onPostExecute(Object data) {
                // Only the "result" entry of the returned map is passed to PayResult; any status
                // other than the two checked below, including null, falls through to onError.
                Map<String, String> objData = (Map<String, String>) data;
                String resultInfo = objData.get("result");
                PayResult payResult = new PayResult(resultInfo);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为 “9000”则代表支付成功，具体状态码代表含义可参考接口文档
                if (TextUtils.equals(resultStatus, "9000")) {
                    payListener.onSuccess(payResult);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    payListener.onWaitResult();
                } else {
                    payListener.onError();
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                }
            }
        };
        // The task takes no real arguments; the single null only fills the varargs parameter,
        // because activity and payInfo are captured from the enclosing method.
        asyncTask.execute((Object) null);
    }

    public interface PayListener {

        void onSuccess(PayResult payResult);

        void onError();

        void onWaitResult();
    }


    /*===========================支付宝参数获取============================*/

    /**
     * 待签名订单信息
     */
    private String getPreproccessOrderInfo(String subject, String body, String price, String outTradeNo,
                                    String notifyUrl, String times) {

        // Shares buildOrderParamMap with getOrderInfo and differs only in passing false, so values
        // stay unencoded in the joined string.
        Map<String, String> keyValues = buildOrderParamMap(APP_ID, subject, body, price, outTradeNo, notifyUrl, times);

        return buildOrderParam(keyValues, false);
    }

    /**
     * 订单信息
     */
    private String getOrderInfo(String subject, String body, String price, String outTradeNo,
                                    String notifyUrl, String times) {

        Map<String, String> keyValues = buildOrderParamMap(APP_ID, subject, body, price, outTradeNo, notifyUrl, times);

        return buildOrderParam(keyValues, true);
    }

    /**
     * @param app_id      支付宝分配给开发者的应用ID
     * @param subject     商品标题/交易标题/订单标题/订单关键字等
     * @param body        对一笔交易的具体描述信息
     * @param price       订单总金额
     * @param out_trade_no 商户订单号
     */
    private Map<String, String> buildOrderParamMap(String app_id, String subject, String body, String price,
                                                   String out_trade_no, String notifyUrl, String times) {
        Map<String, String> keyValues = new HashMap<String, String>();

        keyValues.put("app_id", app_id);

        // biz_content is a JSON object built by concatenation, and each value is placed verbatim
        // between double quotes, so it must already be valid JSON string content; with price 6.00
        // and subject Gem it holds "total_amount":"6.00","subject":"Gem" next to the fixed timeout
        // and product code.
        keyValues.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\""
                + ",\"total_amount\":\"" + price + "\"" + ",\"subject\":\"" + subject + "\""
                + ",\"body\":\"" + body + "\"" + ",\"out_trade_no\":\"" + out_trade_no + "\"}");
        keyValues.put("charset", "utf-8");

        keyValues.put("method", "alipay.trade.app.pay");

        keyValues.put("timestamp", times);

        keyValues.put("version", "1.0");

        keyValues.put("sign_type", "RSA");

        keyValues.put("notify_url", notifyUrl);

        return keyValues;
    }

    /**
     * 构造支付订单参数信息
     *
     * @return 支付订单参数名=值串
     */
    private String buildOrderParam(Map<String, String> keyValues, boolean keyValue) {
        // Keys are sorted in natural String order, so the eight order keys come out as app_id,
        // biz_content, charset, method, notify_url, sign_type, timestamp, version. The last key is
        // appended after the loop so no trailing ampersand is written, which means the map must be
        // non-empty or keys.get(-1) throws.
        List<String> keys = new ArrayList<String>(keyValues.keySet());
        Collections.sort(keys);

        StringBuilder authInfo = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            authInfo.append(buildKeyValue(key, keyValues.get(key), keyValue));
            authInfo.append("&");
        }

        String tailKey = keys.get(keys.size() - 1);
        authInfo.append(buildKeyValue(tailKey, keyValues.get(tailKey), keyValue));

        return authInfo.toString();
    }

    /**
     * 拼接键值对
     */
    private String buildKeyValue(String key, String value, boolean islast) {
        // islast only switches URL encoding: true encodes the value as UTF-8 form data, so "a b:c"
        // becomes "a+b%3Ac", and false appends it raw; the key is never encoded, and if UTF-8 is
        // reported unsupported the raw value is used.
        StringBuilder builder = new StringBuilder();
        builder.append(key);
        builder.append("=");

        if (islast) {
            try {
                builder.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                builder.append(value);
            }
        } else {
            builder.append(value);
        }

        return builder.toString();
    }

    private String getPrice() {
        //价格
        return "[PRICE]";
    }

    private String getNotifyUrl() {
        //回调地址
        return "[NOTIFYURL]";
    }

    private String getOutTradeNo() {
        //订单号
        return "[ORDERNO]";
    }

}
