/*
 * Turns a store purchase into a POST to the payment gateway and turns the gateway's JSON answer
 * into a listener callback. notifyPurchase puts the receipt fields into a parameter map, builds a
 * query path from URL-encoded ids, and adds the headers from one delegate kept per instance. It
 * then hands the request to IGGSDKServiceCall. The finish listener reports one of four outcomes
 * through onResult: a transport failure, a non-zero gateway code, an unreadable answer, or a
 * delivered result.
 */
package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.flow.client.PaymentClient;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestPMSBuilder;
import com.syvitia.sdk.service.request.prefixe.IGGSDKServiceCall;
import com.syvitia.util.LogUtils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * In-app purchases to the payment gateway: POST /Android/notify?u_id=&game_id=&transaction_id= with
 * the receipt in the body, answered {"error":{"code",...},"data":{"u_id","item","delivery_state"}}.
 * Errors as the gateway's subscription notify: 120502 no answer, 120503 unreadable answer, 120504
 * refused (the gateway's code underlying, with its retry advice).
 */
public class PurchaseServiceImpl implements PurchaseService {

    private static final String TAG = "PurchaseServiceImpl";

    /**
     * Created once per service instance; getHeaders is called again for each request, so every
     * request uses the headers current at send time.
     */
    private final HTTPRequestHeadersDelegate headersDelegate = new PaymentRequestHeadersDelegate();

    @Override
    public void notifyPurchase(IGGSDKConstant.PaymentType paymentType, String iggId, String gameId,
                               IGGPaymentClientPurchase purchase, String payload, final PurchaseNotifiedListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("signed_data", purchase.getOriginalJson());
        // A null signature or payload is sent as an empty string, so these map values are never
        // null; signed_data is put as given.
        parameters.put("signature", purchase.getSignature() == null ? "" : purchase.getSignature());
        parameters.put("payload", payload == null ? "" : payload);
        parameters.put("payment_type", paymentType.getName());
        // The static test-mode flag is read at each call, so switching it affects the next
        // purchase sent.
        parameters.put("sandbox", PaymentClient.testMode ? "1" : "0");

        // Each query value goes through encode, so null becomes empty and reserved characters are
        // escaped; an order id "A 1&x" becomes "A+1%26x".
        String path = "/Android/notify?u_id=" + encode(iggId) + "&game_id=" + encode(gameId) + "&transaction_id="
                + encode(purchase.getOrderId());

        IGGServiceRequest.Builder builder = new IGGServiceRequestPMSBuilder(path)
                .heads(headersDelegate.getHeaders())
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, String resp) {
                        if (exception.isOccurred()) {
                            // If the transport error has no readable integer code, 0 is passed on
                            // as the underlying code.
                            int code = 0;
                            try {
                                code = exception.getCodeInteger();
                            } catch (Exception e) {
                                LogUtils.e(TAG, "", e);
                            }
                            listener.onResult(IGGExceptionUtils.instantiatedIGGException("120502", "20", code), null, null);
                            return;
                        }
                        try {
                            JSONObject jResp = new JSONObject(resp);
                            JSONObject jError = jResp.getJSONObject("error");
                            int code = jError.getInt("code");
                            // Any non-zero gateway code counts as a refusal; when the gateway
                            // leaves out the retry fields, optBoolean and optInt give false and 0.
                            if (code != 0) {
                                IGGNewPaymentGateway.RetryInfo retryInfo = new IGGNewPaymentGateway.RetryInfo();
                                retryInfo.retryable = jError.optBoolean("retryable");
                                retryInfo.retryInterval = jError.optInt("retry_interval");
                                listener.onResult(IGGExceptionUtils.instantiatedIGGException("120504", "20", code), null,
                                        retryInfo);
                                return;
                            }
                            // A missing data object or u_id throws here and ends in the catch
                            // below, like any other unreadable answer.
                            JSONObject data = jResp.getJSONObject("data");
                            IGGPaymentGatewayResult result = new IGGPaymentGatewayResult();
                            result.setIGGID(data.getString("u_id"));
                            // isNull is true both for a missing key and for a JSON null, and in
                            // either case the result carries no item.
                            if (!data.isNull("item")) {
                                result.setItem(IGGGameItem.createFromJsonV2(data.getJSONObject("item")));
                            }
                            // Only the exact string "delivered" marks the item delivered; a
                            // missing or different state means delivery later.
                            result.setDeliveryState("delivered".equals(data.optString("delivery_state"))
                                    ? IGGPaymentDeliveryState.IGGPaymentDeliveryStateDelivered
                                    : IGGPaymentDeliveryState.IGGPaymentDeliveryStateDeliverLater);
                            listener.onResult(IGGException.noneException(), result, null);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            listener.onResult(IGGExceptionUtils.instantiatedIGGException("120503", "20", 5001), null, null);
                        }
                    }
                });

        // Nothing is sent before this call; the finish listener above runs when the service call
        // completes.
        new IGGSDKServiceCall().call(builder.build());
    }

    /**
     * Null is encoded as an empty string; UTF-8 is a charset every Java platform must support, so
     * the catch branch is not expected to run.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
