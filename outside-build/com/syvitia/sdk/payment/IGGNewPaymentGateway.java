/*
 * Client for the newer payment gateway API. It supplies IGGServiceClient with the gateway base URL
 * and API version "1.0". Each public call moves to the shared executor, builds a body map plus the
 * device header from IGGDeviceInfoHeaderDelegate, and sends the request. Its response listener
 * turns every outcome into one callback carrying an IGGException, a result value and a RetryInfo.
 * RetryInfo is filled only for business errors and is null otherwise.
 */
package com.syvitia.sdk.payment;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGExcutor;
import com.syvitia.sdk.service.request.IGGService;
import com.syvitia.sdk.service.request.IGGServiceClient;

import java.util.HashMap;

import org.json.JSONObject;

public class IGGNewPaymentGateway extends IGGServiceClient {

    /**
     * Created once when the gateway is constructed, from the SDK singleton's application. The
     * header values themselves are gathered again for every request.
     */
    private IGGService.HeaderDelegate headerDelegate = new IGGDeviceInfoHeaderDelegate(IGGSDK.sharedInstance().getApplication());

    public IGGNewPaymentGateway(String gameId, String serverId) {
        super(gameId, serverId);
    }

    /**
     * Filled from the "error" object of a business-error response. retryInterval is copied
     * unchanged from "retry_interval", in whatever unit the server uses.
     */
    public static class RetryInfo {
        public boolean retryable;
        public int retryInterval;
    }

    @Override
    protected String getBaseUrl() {
        return IGGURLHelper.getIGGNewPayGatewayApi();
    }

    @Override
    protected String getApiVersion() {
        return "1.0";
    }

    /**
     * IGGID is set only on success, from data.u_id. On every FAIL path it stays null.
     */
    public static class SubscriptionNotifyResult {
        public String IGGID;
        public IGGNotifySubscriptionResultState state;

        public boolean isSuccess() {
            return state == IGGNotifySubscriptionResultState.SUCCESS;
        }
    }

    public enum IGGNotifySubscriptionResultState {
        SUCCESS, FAIL
    }

    public interface NotifyCallback {
        void onResult(IGGException error, SubscriptionNotifyResult result, RetryInfo retryInfo);
    }

    /**
     * Returns at once; the work runs on the executor. uId, gameId and transactionId go into the
     * query string, and the rest go into the body. Error codes by outcome: success gives
     * noneException; a business error gives "120504" with retry info; a transport failure gives
     * "120502" with its status code; an unreadable response gives "120503" with 5001.
     */
    public void notifySubscription(final String uId, final String userName, final String gameId, final String signedData, final String signature, final String transactionId, final String payload, final NotifyCallback callback) {
        IGGExcutor.instanceExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> bodyMap = new HashMap<>();
                bodyMap.put("u_name", userName);
                bodyMap.put("signed_data", signedData);
                bodyMap.put("signature", signature);
                bodyMap.put("payload", payload);

                // Values are joined into the path exactly as passed, with no encoding step here.
                String path = "Android/Sub/notify?u_id=" + uId  + "&game_id=" + gameId + "&transaction_id=" + transactionId;
                // The header is built on the executor thread, so the blocking advertising-id
                // lookup happens off the caller's thread.
                HashMap<String, String> headers = headerDelegate.getHeader();
                requestApiWithQuery(path, bodyMap, headers, new ResponseListener() {
                    @Override
                public void onSuccess(JSONObject resJsonObject) {
                    try {
                        SubscriptionNotifyResult result = new SubscriptionNotifyResult();
                        result.state = IGGNotifySubscriptionResultState.SUCCESS;
                        // A missing "data" object or "u_id" field throws a JSONException. That
                        // lands in the catch and is reported as "120503".
                        result.IGGID = resJsonObject.getJSONObject("data").getString("u_id");
                        callback.onResult(IGGException.noneException(), result, null);
                    } catch (Exception e) {
                        reportNotifyFailure("120503", 5001);
                    }
                }

                @Override
                public void onBusinessError(int statusCode, JSONObject resJsonObject) {
                    try {
                        SubscriptionNotifyResult result = new SubscriptionNotifyResult();
                        result.state = IGGNotifySubscriptionResultState.FAIL;

                        RetryInfo retryInfo = new RetryInfo();
                        // Both "retryable" and "retry_interval" are required. If either is
                        // missing, the fallback reports "120503" and the retry info is dropped.
                        retryInfo.retryable = resJsonObject.getJSONObject("error").getBoolean("retryable");
                        retryInfo.retryInterval = resJsonObject.getJSONObject("error").getInt("retry_interval");

                        // Passes the server's HTTP status through, unlike the parse-failure paths,
                        // which use 5001.
                        callback.onResult(IGGExceptionUtils.instantiatedIGGException("120504", "20", statusCode), result, retryInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        reportNotifyFailure("120503", 5001);
                    }
                }

                @Override
                public void onFail(int statuCode) {
                    // Forwards the real transport status code, whereas
                    // checkSubscriptionAvailable's onFail always reports 5001.
                    reportNotifyFailure("120502", statuCode);
                }

                // Shared failure path: state is FAIL, IGGID is null and there is no retry info.
                private void reportNotifyFailure(String errorCode, int statusCode) {
                    SubscriptionNotifyResult result = new SubscriptionNotifyResult();
                    result.state = IGGNotifySubscriptionResultState.FAIL;

                    callback.onResult(IGGExceptionUtils.instantiatedIGGException(errorCode, "20", statusCode), result, null);
                }
            });
            }
        });

    }

    public interface AvailabilityCallback {
        void onResult(IGGException error, boolean info, RetryInfo retryInfo);
    }

    /**
     * All three values are posted in the body through requestApi rather than the query string. The
     * boolean passed to the callback is false on every non-success outcome, so callers must check
     * the error to tell "not available" apart from a failure.
     */
    public void checkSubscriptionAvailable(final String uId, final String gameId, final String productId, final AvailabilityCallback callback) {
        IGGExcutor.instanceExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> bodyMap = new HashMap<>();
                bodyMap.put("u_id", uId);
                bodyMap.put("game_id", gameId);
                bodyMap.put("product_id", productId);

                HashMap<String, String> headers = headerDelegate.getHeader();
                requestApi("Trade/App/isSubscriptionAvailable", bodyMap, headers, new ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject resJsonObject) {
                        try {
                            // A missing "data" or "is_available" throws and falls through to the
                            // "120603" report.
                            boolean result = resJsonObject.getJSONObject("data").getBoolean("is_available");
                            callback.onResult(IGGException.noneException(), result, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            reportAvailabilityFailure();
                        }
                    }

                    @Override
                    public void onBusinessError(int statusCode, JSONObject resJsonObject) {
                        try {
                            RetryInfo retryInfo = new RetryInfo();
                            retryInfo.retryable = resJsonObject.getJSONObject("error").getBoolean("retryable");
                            retryInfo.retryInterval = resJsonObject.getJSONObject("error").getInt("retry_interval");

                            // Uses category "10", while every other error built in this class uses
                            // "20".
                            callback.onResult(IGGExceptionUtils.instantiatedIGGException("120604", "10", statusCode), false, retryInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            reportAvailabilityFailure();
                        }
                    }

                    @Override
                    public void onFail(int statusCode) {
                        // Ignores the supplied statusCode and always reports 5001.
                        callback.onResult(IGGExceptionUtils.instantiatedIGGException("120602", "20", 5001), false, null);
                    }

                    private void reportAvailabilityFailure() {
                        callback.onResult(IGGExceptionUtils.instantiatedIGGException("120603", "20", 5001), false, null);
                    }
                });
            }
        });
    }
}
