/*
 * Builds MyCard requests to the payment servers, each carrying the X-IGG-DEVICE header, and sends
 * each through IGGSDKServiceCall; results come back asynchronously through the listener passed in.
 * loadPaymentItems hands the exception and the raw answer text through unparsed.
 * requestOrdersSerial reads the answer and reports either the serial or an exception, never both.
 */
package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestPMSBuilder;
import com.syvitia.sdk.service.request.prefixe.IGGSDKServiceCall;
import com.syvitia.util.LogUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The MyCard calls of the payment server: the card items (answer handed over whole) and order
 * serial numbers.
 */
@Deprecated
class IGGPaymentService {

    private static final String TAG = "IGGPaymentService";

    /**
     * Headers are built afresh by getHeaders for each request, so the device id is read at the
     * time of the request.
     */
    private final HTTPRequestHeadersDelegate headersDelegate = new PaymentRequestHeadersDelegate();

    interface PaymentItemsListener {
        void onPaymentItemsLoadFinished(IGGException exception, String response);
    }

    interface PaymentItemsOrdersSerialListener {
        /**
         * orderSN is null on failure.
         */
        void onPaymentItemsOrdersSerialFinished(IGGException exception, String orderSN);
    }

    /**
     * GET /Mycard/items; the answer {"error":{"code"},"data":{"card_data":"[...]"}} is passed as
     * text.
     */
    void loadPaymentItems(String appKey, String lang, final PaymentItemsListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_key", appKey);
        params.put("lang", lang);
        IGGServiceRequest.Builder builder = new IGGServiceRequestPMSBuilder("/Mycard/items")
                .heads(headersDelegate.getHeaders())
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, String resp) {
                        // Neither the exception nor error.code is checked here: the caller
                        // receives the transport exception and the raw text, which may itself hold
                        // a server error code.
                        listener.onPaymentItemsLoadFinished(exception, resp);
                    }
                });
        new IGGSDKServiceCall().call(builder.build());
    }

    /**
     * POST /Mycard/orderSerial; the serial is data.order_sn of an answer with error.code 0.
     */
    void requestOrdersSerial(String gameId, String lang, int userKey1, int userKey2, String extra, String extraKey1,
                             String extraKey2, String orderId, final PaymentItemsOrdersSerialListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("game_id", gameId);
        params.put("lang", lang);
        // The user keys are sent as decimal text; for example, 12 becomes "12".
        params.put("user_key1", String.valueOf(userKey1));
        params.put("user_key2", String.valueOf(userKey2));
        params.put("extra", extra);
        params.put("extra_key1", extraKey1);
        params.put("extra_key2", extraKey2);
        params.put("order_id", orderId);
        IGGServiceRequest.Builder builder = new IGGServiceRequestPMSBuilder("/Mycard/orderSerial")
                .heads(headersDelegate.getHeaders())
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, String resp) {
                        // A transport failure is passed on unchanged, with a null serial.
                        if (exception.isOccurred()) {
                            listener.onPaymentItemsOrdersSerialFinished(exception, null);
                            return;
                        }
                        try {
                            JSONObject jResp = new JSONObject(resp);
                            // A missing "error" object or "code" throws a JSONException, which the
                            // catch below turns into "5001".
                            int code = jResp.getJSONObject("error").getInt("code");
                            if (code != 0) {
                                // A nonzero server code becomes the exception code as text; for
                                // example, code 3 gives exception "3".
                                listener.onPaymentItemsOrdersSerialFinished(IGGException.exception(String.valueOf(code)), null);
                                return;
                            }
                            // A missing data object or order_sn also throws and ends in "5001", so
                            // a success report always carries a non-null serial.
                            listener.onPaymentItemsOrdersSerialFinished(IGGException.noneException(),
                                    jResp.getJSONObject("data").getString("order_sn"));
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            // Any exception thrown inside the try, parse errors included, is
                            // logged and reported as "5001" with a null serial.
                            listener.onPaymentItemsOrdersSerialFinished(IGGException.exception("5001"), null);
                        }
                    }
                });
        new IGGSDKServiceCall().call(builder.build());
    }
}
