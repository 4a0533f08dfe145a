/*
 * Pays for a game item through Alipay, as a normal payment or as a Huabei one. pay and huabeiPay
 * price the item in RMB, then requestAlipayOrder sends an unencoded parameter string with
 * placeholder order number and notify URL to PaymentService.getAlipayOrder. On a returned order
 * number it rebuilds the same parameters URL-encoded with the real order number and notify URL,
 * appends the returned sign, and runs PayTask.payV2 in an AsyncTask. The Alipay result status is
 * mapped onto the listener's exception codes. One timestamp is shared by both builds, and the
 * activity and user id are fixed at construction.
 */
package com.garbelix.sdk.payment.general.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGGatewayPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.garbelix.sdk.payment.error.GPCGeneralPaymentErrorCode;
import com.garbelix.sdk.payment.general_iap.GPCIPay;
import com.garbelix.sdk.payment.general_iap.GPCPayResult;
import com.garbelix.sdk.payment.general_iap.GPCPayResultListener;
import com.syvitia.sdk.payment.listener.PaymentOrdersNoListener;
import com.syvitia.sdk.payment.service.PaymentService;
import com.syvitia.sdk.utils.factory.PaymentFactory;
import com.syvitia.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GPCAliPay implements GPCIPay {

    private final static String LOG_TAG = "GPCAliPay";
    /**
     * Sent as the app_id parameter in both the unencoded and the encoded parameter strings.
     */
    private static final String ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID";

    /**
     * Used both to resolve the Alipay URI in isInstallApp and as the host Activity for PayTask.
     */
    private Activity activity;
    private String userId;

    public GPCAliPay(Activity activity, String userId){
        this.activity = activity;
        this.userId = userId;
    }


    @Override
    public void pay(final IGGGameItem gpcGameItem, IGGPaymentPayload payload, final GPCPayResultListener listener) {

        String amountValue;

        try {
            // This changes the currency on the caller's item object, not on a copy made here.
            gpcGameItem.getPurchase().setCurrency(IGGCurrency.Currency.RMB);
            amountValue = gpcGameItem.getPurchase().getFormattedPrice();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "", e);
            // The order is still requested after a pricing failure, with the text "Unknown" as
            // total_amount.
            amountValue = "Unknown";
        }
        // The title loses all spaces before becoming the subject, so "Gem Pack" is sent as
        // "GemPack"; the body is always "goodsbody", the quantity is always "1", and false keeps
        // the normal channel.
        requestAlipayOrder(String.valueOf(gpcGameItem.getId()), gpcGameItem.getTitle().replace(" ", ""), "goodsbody", amountValue, "1", payload, false, listener);
    }

    public void huabeiPay(final IGGGameItem gpcGameItem, IGGPaymentPayload payload, final GPCPayResultListener listener) {

        String amountValue;

        try {
            gpcGameItem.getPurchase().setCurrency(IGGCurrency.Currency.RMB);
            amountValue = gpcGameItem.getPurchase().getFormattedPrice();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "", e);
            amountValue = "Unknown";
        }
        // Identical to pay except for true, which adds specified_channel=pcredit to the
        // parameters.
        requestAlipayOrder(String.valueOf(gpcGameItem.getId()), gpcGameItem.getTitle().replace(" ", ""), "goodsbody", amountValue, "1", payload, true, listener);
    }

    /**
     * 检查机器上是否安装有支付宝
     */
    @Override
    public boolean isInstallApp() {
        boolean isInstall = false;
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no installed activity handles the alipays URI, which
        // leaves isInstall false.
        ComponentName componentName = intent.resolveActivity(activity.getPackageManager());
        if (componentName != null) {
            isInstall = true;
        }
        return isInstall;
    }

    private void requestAlipayOrder(
            String itemId,
            String itemName,
            String itemDesc,
            String itemPrice,
            String itemQuantity,
            IGGPaymentPayload payload,
            final boolean isHuabeiPaymethod,
            final GPCPayResultListener listener) {

        // Formatted once in the device's default time zone and captured by the listener, so the
        // string sent to the server and the string passed to Alipay carry the same timestamp.
        final String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());

        // Literal placeholder texts; the real order number and notify URL arrive later through the
        // listener.
        String outTradeNo = orderNoPlaceholder();
        String notifyUrl = notifyUrlPlaceholder();
        final String subject = itemName;
        final String body = itemDesc;
        final String price = itemPrice;


        // Built with raw values and sent to the payment service; the order number, sign data and
        // notify URL for the final string come back in onPaymentOrdersNoLoadFinished.
        String payInfo = buildPayInfo(subject, body, price, outTradeNo, notifyUrl, timestamp, isHuabeiPaymethod);

        final PaymentService paymentService = PaymentFactory.getPaymentService();

        final String finalEncodeSubject = subject;

        paymentService.getAlipayOrder(userId,
                itemId,
                finalEncodeSubject,
                itemPrice,
                itemQuantity,
                payInfo,
                IGGGatewayPayload.generateInAppItemPayload(userId, IGGSDKConstant.OrderType.NORMAL, "", payload),
                new PaymentOrdersNoListener() {
                    @Override
                    public void onPaymentOrdersNoLoadFinished(IGGException e, String orderNo, String signData, String outNotifyUrl) {

                        if (e.isNone()) {
                            // A null or empty order number passes the non-error exception on with
                            // a null result, and Alipay is never launched.
                            if (orderNo == null || orderNo.equals("")) {
                                listener.onPayFinish(e, null);
                            } else {

                                // The encoded string must carry the same subject, body, price,
                                // timestamp and channel flag as the first build; only the order
                                // number and notify URL change.
                                String outPayInfo = buildEncodedPayInfo(subject, body, price, orderNo, outNotifyUrl, timestamp, isHuabeiPaymethod);
                                // The sign is appended after encoding and is added exactly as the
                                // server returned it.
                                outPayInfo = outPayInfo + "&sign=" + signData;

                                LogUtils.d(LOG_TAG, "payInfo:" + outPayInfo);

                                runAlipayTask(getActivity(), outPayInfo, listener);
                            }
                        } else {
                            listener.onPayFinish(e, null);
                        }
                    }
                });
    }

    /**
     * 构建订单信息
     *
     * @param subject     标题名
     * @param body        描述
     * @param price       价格
     * @param outTradeNo  订单号
     * @param notifyUrl   支付通知路径
     * @param timestamp   时间戳
     * @param huabeiPaymethod 支付方式是否为花呗
     */
    private String buildPayInfo(String subject, String body, String price, String outTradeNo, String notifyUrl, String timestamp, boolean huabeiPaymethod) {
        // With encode false the values are joined raw, so the JSON in biz_content keeps its quotes
        // and braces.
        Map<String, String> params = buildPayParams(ALIPAY_APP_ID, subject, body, price, outTradeNo, notifyUrl, timestamp,huabeiPaymethod);

        String payInfo = joinParams(params, false);

        return payInfo;
    }

    private void runAlipayTask(final Activity activity, final String orderInfo, final GPCPayResultListener listener) {
        LogUtils.d(LOG_TAG, "call alipay");

        // payV2 blocks until Alipay returns, so it runs in doInBackground, and the listener is
        // called from onPostExecute on the UI thread.
        AsyncTask<Object, Integer, Object> alipayTask = new AsyncTask<Object, Integer, Object>() {

            @Override
            public Object doInBackground(Object... params) {

                Map<String, String> resultInfo = null;
                PayTask alipay = new PayTask(activity);

                resultInfo = alipay.payV2(orderInfo, true);
                LogUtils.i(LOG_TAG, "resultInfo:" + resultInfo);

                return resultInfo;
            }

            @Override
            public void onPostExecute(Object o) {

                // payV2 returns a Map, and doInBackground passes it on unchanged, so this cast
                // holds.
                Map<String, String> resultInfo = (Map<String, String>) o;
                GPCPayResult payResult;

                payResult = new GPCPayResult(resultInfo);

                String resultStatus = payResult.getResultStatus();

                // 6001表示用户主动取消了支付宝支付
                if (TextUtils.equals(resultStatus, "9000")) {
                    // Only status "9000" counts as success; "8000" means the result is still
                    // awaited and "6001" means the user cancelled.
                    listener.onPayFinish(IGGException.noneException(), payResult);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    IGGException cause = IGGException.exception("8000");
                    listener.onPayFinish(IGGException.exception(GPCGeneralPaymentErrorCode.ALIPAY_PAYMENT_AWATING_RESULT, "20").underlyingException(cause), payResult);
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    IGGException cause = IGGException.exception("6001");
                    listener.onPayFinish(IGGException.exception(GPCGeneralPaymentErrorCode.ALIPAY_PAYMENT_ERROR_FOR_CANCEL, "20").underlyingException(cause), payResult);
                } else {
                    // Any other status, for example "4000", becomes ALIPAY_PAYMENT_FAILED with the
                    // fixed cause "-1", so the raw status stays only in payResult.
                    IGGException cause = IGGException.exception("-1");
                    listener.onPayFinish(IGGException.exception(GPCGeneralPaymentErrorCode.ALIPAY_PAYMENT_FAILED, "20").underlyingException(cause), payResult);
                }
            }
        };

        // doInBackground ignores its parameters, so the single null element has no effect.
        alipayTask.execute(new Object[]{null});
    }

    /**
     * 获取Activity的上下文
     */
    private Activity getActivity() {
        return activity;
    }

    /**
     * 构建URL编码后的订单信息
     *
     * @param subject     标题名
     * @param body        描述
     * @param price       价格
     * @param outTradeNo  订单号
     * @param notifyUrl   支付通知路径
     * @param timestamp   时间戳
     * @param huabeiPay 支付方式是否为花呗支付
     */
    private String buildEncodedPayInfo(String subject, String body, String price, String outTradeNo, String notifyUrl, String timestamp, boolean huabeiPay) {
        Map<String, String> params = buildPayParams(ALIPAY_APP_ID, subject, body, price, outTradeNo, notifyUrl, timestamp, huabeiPay);

        String payInfo = joinParams(params, true);

        return payInfo;
    }

    /**
     * 构建支付参数
     *
     * @param appId       应用ID
     * @param subject     标题
     * @param body        描述
     * @param price       价格
     * @param tradeNumber 交易号(订单号)
     * @param notifyUrl   支付通知路径
     * @param timestamp   时间戳
     * @param huabeiPay 支付方式是否为花呗支付
     */
    private Map<String, String> buildPayParams(String appId, String subject, String body, String price, String tradeNumber, String notifyUrl, String timestamp, boolean huabeiPay) {
        // A HashMap is enough here because joinParams sorts the keys before joining them.
        Map<String, String> keyValues = new HashMap<String, String>();

        keyValues.put("app_id", appId);

        // The JSON is built by string concatenation, with a 30-minute timeout and the formatted
        // price string as total_amount.
        keyValues.put(
                "biz_content",
                "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\""
                        + price
                        + "\",\"subject\":\""
                        + subject
                        + "\",\"body\":\""
                        + body
                        + "\",\"out_trade_no\":\"" + tradeNumber + "\"}"
        );

        keyValues.put("charset", "utf-8");

        keyValues.put("method", "alipay.trade.app.pay");

        keyValues.put("timestamp", timestamp);

        keyValues.put("version", "1.0");

        keyValues.put("sign_type", "RSA");

        // Only Huabei payments add this key, which makes nine parameters instead of eight.
        if (huabeiPay == true) {
            keyValues.put("specified_channel", "pcredit");
        }
        keyValues.put("notify_url", notifyUrl);

        return keyValues;
    }

    private String joinParams(Map<String, String> params, boolean encode) {
        List<String> keys = new ArrayList<String>(params.keySet());
        // Keys are sorted in natural String order: app_id, biz_content, charset, method,
        // notify_url, sign_type, then specified_channel when present, timestamp and version.
        Collections.sort(keys);

        StringBuilder buffer = new StringBuilder();
        // Every key except the last is followed by '&', giving for example
        // "charset=utf-8&method=alipay.trade.app.pay&...&version=1.0" with no trailing separator;
        // the map must hold at least one key, and buildPayParams always supplies eight or nine.
        for (int i = 0; i < keys.size() - 1; i++) {
            final String key = keys.get(i);
            buffer.append(formatParam(key, params.get(key), encode));
            buffer.append("&");
        }

        final String tailKey = keys.get(keys.size() - 1);
        buffer.append(formatParam(tailKey, params.get(tailKey), encode));

        return buffer.toString();
    }

    private String formatParam(final String key, final String value, final boolean encode) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(key);
        buffer.append("=");
        if (encode) {
            try {
                // URLEncoder uses form encoding, so a space becomes '+' and the quotes and braces
                // in biz_content become %-escapes.
                buffer.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                // UTF-8 is always supported on Java, so in practice this fallback to the raw value
                // does not run.
                buffer.append(value);
            }
        } else {
            buffer.append(value);
        }

        return buffer.toString();
    }

    private String orderNoPlaceholder() {
        // This text lives only in the unencoded string; the encoded string uses the order number
        // returned by the server.
        return "[ORDERNO]";
    }

    private String notifyUrlPlaceholder() {
        return "[NOTIFYURL]";
    }
}
