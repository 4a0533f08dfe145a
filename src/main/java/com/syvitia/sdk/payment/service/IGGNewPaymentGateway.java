/*
 * Sends three payment server requests: notifying a subscription purchase, checking whether a
 * subscription product is available, and notifying an approval-app payment. Each method fills a
 * parameter map and builds a PMS request with headers from one shared
 * PaymentRequestHeadersDelegate and a ResponseListener subclass, then hands it to a new
 * IGGSDKServiceCall. ResponseListener sorts each response three ways: success when error.code is
 * 0, business error for any other code, and failure for transport errors or unparseable bodies.
 * Each subclass maps these onto its own listener's result type. notifyApprovalApp passes its
 * building to NetworkExcutor, while the other two build on the calling thread.
 */
package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.network.NetworkExcutor;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestPMSBuilder;
import com.syvitia.sdk.service.request.prefixe.IGGSDKServiceCall;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

@Deprecated
public class IGGNewPaymentGateway {

    private static final String TAG = "IGGNewPaymentGateway";

    public enum IGGNotifySubscriptionResultState {
        SUCCESS, FAIL
    }

    /**
     * The outcome of a subscription notify. userId is set from data.u_id only on a code-0 response
     * and stays null otherwise, including for the business code treated as success.
     */
    public static class SubscriptionResult {
        public IGGNotifySubscriptionResultState state;
        public String userId;

        public boolean isSuccess() {
            return (state == IGGNotifySubscriptionResultState.SUCCESS);
        }

    }

    /**
     * Read from error.retryable and error.retry_interval on business errors only; listeners
     * receive null in every other case.
     */
    public static class RetryInfo {
        public boolean retryable;
        public int retryInterval;
    }

    /**
     * One delegate serves the gateway, and getHeaders is called again for each request built.
     */
    private HTTPRequestHeadersDelegate headersDelegate = new PaymentRequestHeadersDelegate();

    /**
     * Shared by the three requests: onFinished parses the body once and calls one of the three
     * abstract hooks, so subclasses never see the raw string.
     */
    private abstract static class ResponseListener implements IGGServiceRequest.IGGServiceRequestFinishListener {

        private static final String TAG = "RFListenerWrapper";

        @Override
        public void onFinished(IGGException exception, String resp) {
            // For example, {"error":{"code":0},"data":{...}} goes to onSuccess with the whole
            // object, while a code of 120413 goes to onBusinessError.
            if (!exception.isOccurred()) {
                try {
                    JSONObject jResp = new JSONObject(resp);
                    JSONObject jError = jResp.getJSONObject("error");
                    int code = jError.getInt("code");
                    if (code == 0) {
                        onSuccess(jResp);
                    } else {
                        onBusinessError(code, jResp);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                    onFail(5001);
                }
            } else {
                // Stays 0 when the exception's code cannot be read as an integer, so onFail can
                // receive 0.
                int respCode = 0;
                try {
                    respCode = exception.getCodeInteger();
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
                onFail(respCode);
            }
        }

        public abstract void onSuccess(JSONObject jResp);

        public abstract void onBusinessError(int code, JSONObject jResp);

        public abstract void onFail(int code);

    }

    public interface IGGSubscriptionNotifiedListener {

        void onResult(IGGException exception, SubscriptionResult result, RetryInfo rInfo);

    }

    /**
     * Posts a purchased subscription's signed data and signature to the server and reports a
     * SubscriptionResult, plus RetryInfo for business errors.
     */
    public void notifySubscription(IGGSDKConstant.PaymentType paymentType,
                                   String userID,
                                   String userName,
                                   String gameID,
                                   String signedData,
                                   String signature,
                                   String transactionID,
                                   String payload,
                                   final IGGSubscriptionNotifiedListener listener) {

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("u_name", userName);
        parameters.put("signed_data", signedData);
        parameters.put("signature", signature);
        parameters.put("payload", payload);
        parameters.put("payment_type", paymentType.getName());

        // The user, game and transaction ids go in the query string, and the other fields go in
        // the POST body.
        String path = "/Android/Sub/notify?u_id=" + userID + "&game_id=" + gameID + "&transaction_id=" + transactionID;

        IGGServiceRequest.Builder builder = new IGGServiceRequestPMSBuilder(path)
                .heads(headersDelegate.getHeaders())
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new ResponseListener() {
                    @Override
                    public void onBusinessError(int bizCode, JSONObject jResp) {
                        try {
                            SubscriptionResult sResult = new SubscriptionResult();

                            if (bizCode == 120413) { // this business code counts as success
                                sResult.state = IGGNotifySubscriptionResultState.SUCCESS;
                                // No RetryInfo is given on this path, and userId is left null.
                                IGGException e = IGGException.noneException();
                                listener.onResult(e, sResult, null);
                            } else {
                                sResult.state = IGGNotifySubscriptionResultState.FAIL;

                                // Both retry fields must be present; if either is missing, the
                                // catch below reports 120503 with code 5001 and no RetryInfo
                                // instead.
                                RetryInfo rInfo = new RetryInfo();
                                rInfo.retryable = jResp.getJSONObject("error").getBoolean("retryable");
                                rInfo.retryInterval = jResp.getJSONObject("error").getInt("retry_interval");

                                // The business code becomes the exception's numeric part, under
                                // prefix 120504.
                                IGGException e = IGGExceptionUtils.instantiatedIGGException(
                                        "120504", "20", bizCode);
                                listener.onResult(e, sResult, rInfo);
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);

                            reportFailure("120503", 5001);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject jResp) {
                        try {
                            SubscriptionResult sResult = new SubscriptionResult();
                            sResult.state = IGGNotifySubscriptionResultState.SUCCESS;
                            // A code-0 body without data.u_id falls to the catch and is reported
                            // as a failure, not a success.
                            sResult.userId = jResp.getJSONObject("data").getString("u_id");

                            IGGException e = IGGException.noneException();
                            listener.onResult(e, sResult, null);
                        } catch (Exception e) {
                            reportFailure("120503", 5001);
                        }
                    }

                    @Override
                    public void onFail(int code) {
                        // Receives the transport error code, 0 if that code was unreadable, or
                        // 5001 for an unparseable body.
                        reportFailure("120502", code);
                    }

                    // Every failure result built here has state FAIL, a null userId and null
                    // RetryInfo.
                    private void reportFailure(String igPfCode, int code) {
                        SubscriptionResult sResult = new SubscriptionResult();
                        sResult.state = IGGNotifySubscriptionResultState.FAIL;

                        IGGException e = IGGExceptionUtils.instantiatedIGGException(
                                igPfCode, "20", code);
                        listener.onResult(e, sResult, null);
                    }
                });

        IGGSDKServiceCall call = new IGGSDKServiceCall();
        IGGServiceRequest request = builder.build();

        call.call(request);
    }

    public interface IGGSubscriptionAvailableListener {

        void onResult(IGGException exception, boolean available, RetryInfo rInfo);

    }

    /**
     * Asks with a GET whether the product can be subscribed for this user and game; available is
     * true only when data.is_available is true on a code-0 response.
     */
    public void checkSubscriptionAvailable(String userID,
                                           String gameID,
                                           String productID,
                                           final IGGSubscriptionAvailableListener listener) {

        String path = "/Trade/App/isSubscriptionAvailable";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("u_id", userID);
        params.put("game_id", gameID);
        params.put("product_id", productID);

        IGGServiceRequest.Builder builder = new IGGServiceRequestPMSBuilder(path)
                .heads(headersDelegate.getHeaders())
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new ResponseListener() {
                    @Override
                    public void onBusinessError(int code, JSONObject jResp) {
                        // Any business code is reported as unavailable, with prefix 120604 and the
                        // server's retry hints.
                        try {
                            RetryInfo rInfo = new RetryInfo();
                            rInfo.retryable = jResp.getJSONObject("error").getBoolean("retryable");
                            rInfo.retryInterval = jResp.getJSONObject("error").getInt("retry_interval");

                            IGGException e = IGGExceptionUtils.instantiatedIGGException(
                                    "120604", "10", code);
                            listener.onResult(e, false, rInfo);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);

                            // Missing retry fields land here, so the caller gets 120603 with code
                            // 5001 and no RetryInfo.
                            reportUnknownError();
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject jResp) {
                        try {
                            // A missing or non-boolean is_available goes through the catch as a
                            // parse failure, not as false with no error.
                            boolean available = jResp.getJSONObject("data").getBoolean("is_available");

                            IGGException e = IGGException.noneException();
                            listener.onResult(e, available, null);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);

                            reportUnknownError();
                        }
                    }

                    @Override
                    public void onFail(int code) {
                        // Transport and body-parse failures use prefix 120602.
                        reportFailure("120602", code);
                    }

                    // reports the request error with the prefix and code passed in
                    private void reportFailure(String igPfCode, int code) {
                        IGGException e = IGGExceptionUtils.instantiatedIGGException(
                                igPfCode, "20", code);
                        listener.onResult(e, false, null);
                    }

                    private void reportUnknownError() {
                        IGGException e = IGGExceptionUtils.instantiatedIGGException(
                                "120603", "20", 5001);
                        listener.onResult(e, false, null);
                    }
                });

        IGGSDKServiceCall call = new IGGSDKServiceCall();
        IGGServiceRequest request = builder.build();

        call.call(request);
    }

    public interface ApprovalAppNotifyListener {
        void onComplete(IGGException exception);
    }

    /**
     * Posts an approval-app payment notification and reports only an exception, which is the none
     * exception on a code-0 response.
     */
    public void notifyApprovalApp(
            final String paymentSN,
            final String userID,
            final String itemID,
            final String itemQuantity,
            final String currency,
            final String payload,
            final ApprovalAppNotifyListener listener){

        // Building and dispatch are handed to NetworkExcutor as a Runnable, which is why every
        // parameter is final so it can be captured.
        NetworkExcutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                // The game id comes from the SDK configuration when the Runnable runs, not from a
                // parameter.
                String gameId = IGGConfigurationManager.sharedInstance()
                        .configuration().getGameId();

                String path = "/approval/app/notify";
                HashMap<String, String> parameters = new HashMap<String, String>();
                // The payment serial is sent under the key code.
                parameters.put("code", paymentSN);
                parameters.put("u_id", userID);
                parameters.put("game_id", gameId);
                parameters.put("item_id", itemID);
                parameters.put("quantity", itemQuantity);
                parameters.put("currency", currency);
                parameters.put("payload", payload);

                IGGServiceRequest.Builder builder = new IGGServiceRequestPMSBuilder(path)
                        .heads(headersDelegate.getHeaders())
                        .parameters(parameters)
                        .method(IGGServiceRequest.RequestMethod.POST)
                        .requestFinishListener(new ResponseListener() {
                            @Override
                            public void onSuccess(JSONObject jResp) {
                                listener.onComplete(IGGException.noneException());
                            }

                            @Override
                            public void onBusinessError(int code, JSONObject jResp) {
                                // Business codes, and in onFail transport codes, are both turned
                                // into an exception from their decimal text, so the listener gets
                                // the number but not which kind of failure produced it.
                                listener.onComplete(IGGException.exception("" + code));
                            }

                            @Override
                            public void onFail(int code) {
                                listener.onComplete(IGGException.exception("" + code));
                            }
                        });

                IGGSDKServiceCall call = new IGGSDKServiceCall();
                IGGServiceRequest request = builder.build();

                call.call(request);
            }
        });

    }

}
