/*
 * Starts a WeChat Pay purchase for a game item: pay prices the item in RMB, asks the payment
 * service for a prepaid WeChat order, and the service's callback turns the returned JSON into a
 * PayReq that is sent to the installed WeChat app. A failure at any step (network error, empty
 * body, server refusal, bad JSON, WeChat missing or too old) is reported once to the
 * GPCPayResultListener saved by pay, as an exception with its own code wrapping one of the 20000x
 * constants. A successful send reports nothing here; the WeChat app's reply reaches
 * GPCWXPayEntryActivityStub, which broadcasts it under PAY_RESULT_SEND_ACTION.
 */
package com.garbelix.sdk.payment.general.wxpay;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGGatewayPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.external.ExPaymentService;
import com.garbelix.sdk.payment.general_iap.GPCIPay;
import com.garbelix.sdk.payment.general_iap.GPCPayResultListener;
import com.syvitia.sdk.payment.listener.PaymentAdvanceOrderDataListener;
import com.syvitia.sdk.utils.factory.PaymentFactory;
import com.syvitia.util.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class GPCWXPay implements GPCIPay {

    /**
     * Broadcast action and extra key that GPCWXPayEntryActivityStub uses when it forwards a WeChat
     * pay response as a Bundle.
     */
    public static final String PAY_RESULT_SEND_ACTION = "pay.result.send";
    public static final String PAY_RESULT_BUNDLE = "pay_result";
    /**
     * Codes placed as the underlying exception beneath the failure reported from the order
     * callback.
     */
    public final static int WX_UNINSTALL_CODE = 200002;
    public static final int WX_APP_UNSUPPORT_API_CODE = 200003;
    public static final int RESPONSE_DATA_EMPTY_CODE = 200004;
    public static final int RESPONSE_DATA_ERROR_CODE = 200005;
    public static final int RESPONSE_DATA_FORMATE_ERROR_CODE = 200005;

    private static final String LOG_TAG = "GPCWXPay";
    private Activity activity;
    private String userId;
    private String appId;
    private IWXAPI wxApi;
    /**
     * Set by each pay call and read when the order callback fires, so a second pay before the
     * first reply sends the first order's result to the newer listener.
     */
    private GPCPayResultListener payResultListener;

    public GPCWXPay(Activity activity, String userId, String appId) {
        this.activity = activity;
        this.userId = userId;
        this.appId = appId;
        // Created without an app id; registerApp(appId) is called just before each sendReq
        // instead.
        wxApi = WXAPIFactory.createWXAPI(activity, null);
    }

    /**
     * Stores the listener, forces the item's purchase to RMB before reading its formatted price,
     * then requests the order with a quantity of "1". If the currency change or price lookup
     * throws, the error is only logged and the order is still requested with the price "Unknown".
     */
    @Override
    public void pay(IGGGameItem currentItem, IGGPaymentPayload paymentPayload,
            GPCPayResultListener payResultListener) {
        this.payResultListener = payResultListener;
        String price = "Unknown";
        try {
            currentItem.getPurchase().setCurrency(IGGCurrency.Currency.RMB);
            price = currentItem.getPurchase().getFormattedPrice();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "", e);
        }
        requestWeChatOrder(currentItem.getId() + "",
                currentItem.getTitle(), price, "1",
                paymentPayload);
    }

    /**
     * Reports whether the WeChat app is present on the device, as seen by the IWXAPI created in
     * the constructor.
     */
    @Override
    public boolean isInstallApp() {
        return wxApi.isWXAppInstalled();
    }

    /**
     * A BaseResp whose getType reports 0 and whose checkArgs rejects every instance.
     */
    public static class WXPayResp extends BaseResp {

        @Override
        public int getType() {
            return 0;
        }

        @Override
        public boolean checkArgs() {
            return false;
        }
    }

    /**
     * Sends the order request and handles its callback, which ends either in one onPayFinish with
     * an error or in a PayReq handed to WeChat.
     */
    private void requestWeChatOrder(String itemId, String itemName, String price,
            String payQuantity, IGGPaymentPayload paymentPayload) {
        PaymentAdvanceOrderDataListener paymentOrderDataListener = new PaymentAdvanceOrderDataListener() {
            @Override
            public void onPaymentLoadDataFinished(IGGException exception,
                    boolean isRequestSuccess, String responseString) {
                // A transport error is passed to the listener unchanged; exception must be
                // non-null here, since isOccurred is called on it directly.
                if (exception.isOccurred()) {
                    LogUtils.d(LOG_TAG, "no network");
                    payResultListener.onPayFinish(exception, null);
                } else {
                    try {
                        // A null or empty body gets code 120803 over RESPONSE_DATA_EMPTY_CODE, and
                        // nothing is parsed.
                        if (responseString == null || responseString.equals("")) {
                            LogUtils.d(LOG_TAG, "服务器请求错误");
                            IGGException ex = IGGException.exception(RESPONSE_DATA_EMPTY_CODE + "");
                            payResultListener.onPayFinish(
                                    IGGException.exception("120803", "20").underlyingException(ex),
                                    null);
                        } else {
                            LogUtils.d(LOG_TAG, "responseString:" + responseString);
                            // Parsing happens before the success check, so even a refused request
                            // needs a JSON body; unparsable text goes to the catch below and
                            // reports 120804.
                            JSONObject json = new JSONObject(responseString);
                            // When the server refuses, its "code" field is only logged and 120805
                            // is reported; a body without "code" throws and ends in the catch
                            // instead.
                            if (!isRequestSuccess) {
                                LogUtils.d(LOG_TAG,
                                        "返回错误码" + json.getString("code"));
                                IGGException ex = IGGException.exception(RESPONSE_DATA_ERROR_CODE + "");
                                payResultListener.onPayFinish(IGGException.exception("120805", "20")
                                        .underlyingException(ex), null);
                            } else {
                                //将订单信息传给微信
                                PayReq payReq = new PayReq();
                                // All seven fields are required; getString throws on any missing
                                // key, which ends in the catch with 120804 before WeChat is
                                // touched.
                                payReq.appId = json.getString("appid");//应用ID
                                payReq.prepayId = json.getString("prepayid");//预支付交易会话ID
                                payReq.sign = json.getString("sign");//校验参数
                                payReq.partnerId = json.getString("partnerid");//商家号
                                payReq.nonceStr = json.getString("noncestr");//随机字符串
                                payReq.packageValue = json.getString("package");//扩展字段
                                payReq.timeStamp = json.getString("timestamp");//时间戳
                                // Installation is checked only after the response is parsed, so a
                                // missing app is reported with 120801 after a full server round
                                // trip.
                                if (!wxApi.isWXAppInstalled()) {
                                    IGGException ex = IGGException.exception(WX_UNINSTALL_CODE + "");
                                    payResultListener
                                            .onPayFinish(IGGException.exception("120801", "20")
                                                    .underlyingException(ex), null);
                                    return;
                                }
                                // minimum WeChat API level that supports payment
                                if (wxApi.getWXAppSupportAPI()
                                        >= 570425345) {
                                    // Registration must precede sendReq so WeChat accepts a
                                    // request with this app id; the boolean from sendReq is only
                                    // logged and no listener call follows on this path.
                                    wxApi.registerApp(appId);//向微信注册
                                    boolean result = wxApi
                                            .sendReq(payReq);
                                    LogUtils.i(LOG_TAG, "sendReq result:" + result);
                                } else {
                                    // An older WeChat app gets 120802 over
                                    // WX_APP_UNSUPPORT_API_CODE.
                                    LogUtils.d(LOG_TAG, "isWXAppSupportAPI false");
                                    IGGException ex = IGGException
                                            .exception(WX_APP_UNSUPPORT_API_CODE + "");
                                    payResultListener
                                            .onPayFinish(IGGException.exception("120802", "20")
                                                    .underlyingException(ex), null);
                                }

                            }
                        }

                    } catch (Exception e) {
                        // Any exception in the branches above, JSON errors included, ends here
                        // with 120804 over RESPONSE_DATA_FORMATE_ERROR_CODE.
                        IGGException ex = IGGException.exception(RESPONSE_DATA_FORMATE_ERROR_CODE + "");
                        payResultListener
                                .onPayFinish(IGGException.exception("120804", "20")
                                        .underlyingException(ex), null);
                        LogUtils.e(LOG_TAG, "异常：" + e.getMessage());
                    }
                }
            }
        };

        // The gateway payload is built for a NORMAL order with an empty third argument and the
        // caller's payload; the listener above receives the reply.
        ExPaymentService exPaymentService = PaymentFactory.getExPaymentService();
        exPaymentService
                .getWeChatOrder(userId, itemId, itemName, price, payQuantity,
                        IGGGatewayPayload.generateInAppItemPayload(userId, IGGSDKConstant.OrderType.NORMAL, "", paymentPayload),
                        paymentOrderDataListener);
    }

    /**
     * Returns the listener from the latest pay call, or null if pay has not run.
     */
    public GPCPayResultListener getPayResultListener() {
        return payResultListener;
    }
}
