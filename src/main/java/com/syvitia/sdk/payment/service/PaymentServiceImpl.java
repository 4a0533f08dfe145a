/*
 * Implements PaymentService over payment-server HTTP requests. Each call builds a parameter map,
 * takes the game id from configuration and the player id from its caller or the current session,
 * and goes through request. request sends the map with the device header and turns the answer text
 * into an exception plus the answer's data and error objects. Most calls then use DataAnswer to
 * read data into beans, reporting a result or the exception with a null result. The restriction
 * form of requestLimitState can answer locally with no request; otherwise it reuses the
 * anti-addiction endpoint and maps the limits broken to a single rule.
 */
package com.syvitia.sdk.payment.service;

import com.garbelix.sdk.payment.listener.PaymentQRPayListener;
import com.garbelix.sdk.payment.listener.PaymentQRWaitingForPayListener;
import com.garbelix.sdk.payment.service.bean.GPCQRPayResponse;
import com.garbelix.sdk.payment.service.bean.GPCQRWaitingForPayResult;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGAntiAddictionResult;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentLimitStateResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionRuleImposedOn;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionRuleType;
import com.syvitia.sdk.payment.listener.IGGPaymentAntiAddictionResultListener;
import com.syvitia.sdk.payment.listener.IGGPaymentLimitStateListener;
import com.syvitia.sdk.payment.listener.PaymentAdvanceOrderDataListener;
import com.syvitia.sdk.payment.listener.PaymentItemsAndUserLimitListener;
import com.syvitia.sdk.payment.listener.PaymentLimitStateWithPriorityListener;
import com.syvitia.sdk.payment.listener.PaymentOrdersNoListener;
import com.syvitia.sdk.payment.service.IGGNewPaymentGateway.ApprovalAppNotifyListener;
import com.syvitia.sdk.payment.service.bean.PaymentItemsData;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestPMSBuilder;
import com.syvitia.sdk.service.request.prefixe.IGGSDKServiceCall;
import com.syvitia.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The payment server's calls through the payment ("PMS") servers. Answers are
 * {"error":{"code":0,...},"data":{...}}. A failed call reports the transport code ("4000" no answer,
 * "5000" HTTP status), "5001" for an unreadable answer, or the server's error code.
 */
public class PaymentServiceImpl implements PaymentService {

    private static final String TAG = "PaymentServiceImpl";

    /**
     * Headers are built for each request, reading the device register id at that moment.
     */
    private final HTTPRequestHeadersDelegate headersDelegate = new PaymentRequestHeadersDelegate();

    /**
     * Contract set by request: on a transport or unreadable answer, data and error are both null.
     * On a nonzero server code, the exception carries that code, data is null and error is the
     * answer's object. On success the exception is none, data is non-null and error holds code 0.
     */
    private interface AnswerListener {
        /**
         * data is the answer's data object on success; error is the answer's error object when
         * there is one.
         */
        void onAnswer(IGGException exception, JSONObject data, JSONObject error);
    }

    /**
     * An answer whose data object is read on success: a failure is handed on as it is, and data that
     * cannot be read is "5001".
     */
    private abstract static class DataAnswer implements AnswerListener {
        /**
         * Used only as the label of the log line written when data cannot be read.
         */
        private final String name;

        DataAnswer(String name) {
            this.name = name;
        }

        @Override
        public void onAnswer(IGGException exception, JSONObject data, JSONObject error) {
            // A failed answer never reaches onData, so implementations may assume data is
            // non-null.
            if (exception.isOccurred()) {
                onFailed(exception);
                return;
            }
            // Only JSONException is mapped to "5001"; any other exception thrown by onData is not
            // caught here.
            try {
                onData(data);
            } catch (JSONException e) {
                LogUtils.e(TAG, name, e);
                onFailed(IGGException.exception("5001"));
            }
        }

        abstract void onData(JSONObject data) throws JSONException;

        abstract void onFailed(IGGException exception);
    }

    @Override
    public void loadItemsAndUserLimit(String iggId, String channel, String extra, boolean isOfficialServer,
                                      final PaymentItemsAndUserLimitListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("u_id", iggId);
        params.put("game_id", gameId());
        params.put("channel", channel);
        // Sent as "1" or "0".
        params.put("official", isOfficialServer ? "1" : "0");
        // When extra is null it is left out of the request entirely rather than sent empty.
        if (extra != null) {
            params.put("extra", extra);
        }
        request(IGGServiceRequest.RequestMethod.GET, "/Trade/App/items", params, new DataAnswer("loadItemsAndUserLimit") {
            @Override
            void onData(JSONObject data) throws JSONException {
                // Builds a bitmask: it starts from None's value and ORs in the User and Device
                // values for the flags that are true. For example, user_limit true with
                // device_limit false gives None | User.
                int limit = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();
                if (data.optBoolean("user_limit")) {
                    limit |= IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser.getValue();
                }
                if (data.optBoolean("device_limit")) {
                    limit |= IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice.getValue();
                }
                // sub_items is optional, and a missing array yields an empty list. items is
                // required: if it is missing, getJSONArray throws and the load ends as "5001". Sub
                // items are passed to PaymentItemsData first.
                listener.onPaymentItemsLoadFinished(IGGException.noneException(), new PaymentItemsData(
                        parseItems(data.optJSONArray("sub_items")), parseItems(data.getJSONArray("items")), limit));
            }

            @Override
            void onFailed(IGGException exception) {
                listener.onPaymentItemsLoadFinished(exception, null);
            }
        });
    }

    /**
     * A null array yields an empty list. If any element is not an object, or createFromJsonV2
     * throws a JSONException, the whole load fails.
     */
    private static List<IGGGameItem> parseItems(JSONArray array) throws JSONException {
        List<IGGGameItem> items = new ArrayList<IGGGameItem>();
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(IGGGameItem.createFromJsonV2(array.getJSONObject(i)));
        }
        return items;
    }

    @Override
    public void antiAddiction(String productId, int age, String companyType, double single, double daily,
                              double monthly, String transactionId, final IGGPaymentAntiAddictionResultListener listener) {
        // The item count is always "1", and the player is taken from the current session rather
        // than from a parameter.
        HashMap<String, String> params = restrictionParams(productId, "1", single, daily, monthly);
        params.put("age", String.valueOf(age));
        params.put("company_type", companyType);
        params.put("transaction_id", transactionId);
        requestRestriction(params, listener);
    }

    private HashMap<String, String> restrictionParams(String productId, String itemNum, double single, double daily,
                                                      double monthly) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Taken from the current session; it is "" when no one is logged in.
        params.put("u_id", iggId());
        params.put("game_id", gameId());
        params.put("product_id", productId);
        params.put("item_num", itemNum);
        // Doubles are sent in String.valueOf form; for example, 30 becomes "30.0".
        params.put("single", String.valueOf(single));
        params.put("daily", String.valueOf(daily));
        params.put("monthly", String.valueOf(monthly));
        return params;
    }

    private void requestRestriction(HashMap<String, String> params, final IGGPaymentAntiAddictionResultListener listener) {
        // Both antiAddiction and the restriction form of requestLimitState go through this
        // endpoint and this parsing.
        request(IGGServiceRequest.RequestMethod.POST, "/Trade/App/antiAddiction", params, new DataAnswer("antiAddiction") {
            @Override
            void onData(JSONObject data) throws JSONException {
                listener.onComplete(IGGException.noneException(), IGGAntiAddictionResult.createFromJson(data));
            }

            @Override
            void onFailed(IGGException exception) {
                listener.onComplete(exception, null);
            }
        });
    }

    @Override
    public void getAlipayOrder(String iggId, String itemId, String itemName, String price, String quantity,
                               String payInfo, String payload, final PaymentOrdersNoListener listener) {
        HashMap<String, String> params = orderParams(iggId, itemId, itemName, price, quantity, payload);
        params.put("pay_info", payInfo);
        request(IGGServiceRequest.RequestMethod.POST, "/Trade/App/alipayOrder", params, new AnswerListener() {
            @Override
            public void onAnswer(IGGException exception, JSONObject data, JSONObject error) {
                // On failure all three values are null. On success a missing field comes through
                // as "" from optString, never as null.
                if (exception.isOccurred()) {
                    listener.onPaymentOrdersNoLoadFinished(exception, null, null, null);
                    return;
                }
                listener.onPaymentOrdersNoLoadFinished(exception, data.optString("order_no"), data.optString("sign_data"),
                        data.optString("notify_url"));
            }
        });
    }

    private HashMap<String, String> orderParams(String iggId, String itemId, String itemName, String price,
                                                String quantity, String payload) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("game_id", gameId());
        params.put("u_id", iggId);
        params.put("item_id", itemId);
        params.put("item_name", itemName);
        params.put("price", price);
        params.put("quantity", quantity);
        params.put("payload", payload);
        return params;
    }

    @Override
    public void getApprovalAppNotify(String code, String iggId, String itemId, String quantity, String currency,
                                     String payload, ApprovalAppNotifyListener listener) {
        // Passed to IGGNewPaymentGateway; no request is built in this class.
        new IGGNewPaymentGateway().notifyApprovalApp(code, iggId, itemId, quantity, currency, payload, listener);
    }

    /**
     * The order data on success; the error object (with its "code") when the server refused.
     */
    @Override
    public void getWeChatOrder(String iggId, String itemId, String itemName, String price, String quantity,
                               String payload, final PaymentAdvanceOrderDataListener listener) {
        HashMap<String, String> params = orderParams(iggId, itemId, itemName, price, quantity, payload);
        request(IGGServiceRequest.RequestMethod.POST, "/Trade/App/wechatOrder", params, new AnswerListener() {
            @Override
            public void onAnswer(IGGException exception, JSONObject data, JSONObject error) {
                // data is non-null only on success, so isRequestSuccess is true only then. A
                // server refusal gives the error object's text with noneException and false. A
                // transport failure or unreadable answer gives the exception, false and null.
                if (data != null) {
                    listener.onPaymentLoadDataFinished(exception, true, data.toString());
                } else if (error != null) {
                    listener.onPaymentLoadDataFinished(IGGException.noneException(), false, error.toString());
                } else {
                    listener.onPaymentLoadDataFinished(exception, false, null);
                }
            }
        });
    }

    @Override
    public void requestLimitState(String itemId, String itemNum, int marketId, int ageId, float itemPriceWithTax,
                                  final IGGPaymentLimitStateListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("u_id", iggId());
        params.put("game_id", gameId());
        params.put("item_id", itemId);
        params.put("item_num", itemNum);
        params.put("market_id", String.valueOf(marketId));
        params.put("age_id", String.valueOf(ageId));
        // Sent as float text; for example, 6f becomes "6.0".
        params.put("price", String.valueOf(itemPriceWithTax));
        request(IGGServiceRequest.RequestMethod.POST, "/Trade/App/limitState", params, new DataAnswer("requestLimitState") {
            @Override
            void onData(JSONObject data) throws JSONException {
                List<IGGPaymentLimitStateResult> results = new ArrayList<IGGPaymentLimitStateResult>();
                // "limits" is required, and each entry needs a string "limitation" and a boolean
                // "limit". A missing field or an unknown limitation fails the whole call with
                // "5001".
                JSONArray limits = data.getJSONArray("limits");
                for (int i = 0; i < limits.length(); i++) {
                    JSONObject limit = limits.getJSONObject(i);
                    results.add(new IGGPaymentLimitStateResult(limitation(limit.getString("limitation")),
                            limit.getBoolean("limit")));
                }
                listener.onPaymentLimitStateFinished(IGGException.noneException(), results);
            }

            @Override
            void onFailed(IGGException exception) {
                listener.onPaymentLimitStateFinished(exception, null);
            }
        });
    }

    /**
     * Only "user", "device" and "quota" are known. Any other name throws a JSONException, which
     * DataAnswer reports as "5001".
     */
    private static IGGPaymentPurchaseLimitation limitation(String name) throws JSONException {
        if ("user".equals(name)) {
            return IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser;
        } else if ("device".equals(name)) {
            return IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice;
        } else if ("quota".equals(name)) {
            return IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationRunOutOfQuota;
        }
        throw new JSONException("unknown limitation " + name);
    }

    /**
     * A limit of DISABLE stops every purchase and all limits UNLIMITED stop none, without asking the
     * server. Otherwise the server tells which limits the purchase breaks; the rule imposed is the
     * first of single, monthly and daily that it breaks (none: null rule type, with the monthly
     * figures). Amounts are in RMB.
     */
    @Override
    public void requestLimitState(String itemId, String itemNum, int marketId, final IGGPurchaseRestriction restriction,
                                  final PaymentLimitStateWithPriorityListener listener) {
        // A new object is made for each call and is always in RMB; every success path reports this
        // same object.
        final IGGPurchaseRestrictionRuleImposedOn ruleImposedOn = new IGGPurchaseRestrictionRuleImposedOn();
        ruleImposedOn.setCurrency(IGGCurrency.Currency.RMB);
        // If any one of the three limits is DISABLE, the answer is NOT_ALLOWED with no request and
        // the quota fields left unset. Because this check comes before the UNLIMITED check,
        // DISABLE wins when both kinds appear.
        if (restriction.getSingle() == IGGPurchaseRestriction.DISABLE || restriction.getDaily() == IGGPurchaseRestriction.DISABLE
                || restriction.getMonthly() == IGGPurchaseRestriction.DISABLE) {
            ruleImposedOn.setRuleType(IGGPurchaseRestrictionRuleType.NOT_ALLOWED);
            listener.onPaymentLimitStateFinished(IGGException.noneException(), ruleImposedOn);
            return;
        }
        // Only when all three limits are UNLIMITED does the answer come with no rule type and no
        // request. A mix, such as single UNLIMITED with daily 100, still asks the server.
        if (restriction.getSingle() == IGGPurchaseRestriction.UNLIMITED && restriction.getDaily() == IGGPurchaseRestriction.UNLIMITED
                && restriction.getMonthly() == IGGPurchaseRestriction.UNLIMITED) {
            listener.onPaymentLimitStateFinished(IGGException.noneException(), ruleImposedOn);
            return;
        }
        HashMap<String, String> params = restrictionParams(itemId, itemNum, restriction.getSingle(), restriction.getDaily(),
                restriction.getMonthly());
        // market_id is added to the shared restriction parameters; age, company_type and
        // transaction_id are not sent on this path.
        params.put("market_id", String.valueOf(marketId));
        requestRestriction(params, new IGGPaymentAntiAddictionResultListener() {
            @Override
            public void onComplete(IGGException exception, IGGAntiAddictionResult result) {
                if (exception.isOccurred()) {
                    listener.onPaymentLimitStateFinished(exception, null);
                    return;
                }
                // Priority is single, then monthly, then daily. For example, a purchase that
                // breaks both the daily and monthly limits is reported as MONTH, with the monthly
                // quota, used and remaining figures. SINGLE pairs the single limit with the
                // monthly figures.
                IGGAntiAddictionResult.Restriction broken = result.getRestriction();
                if (broken.isSingle()) {
                    impose(ruleImposedOn, IGGPurchaseRestrictionRuleType.SINGLE, restriction.getSingle(),
                            result.getUsedQuota().getMonthly(), result.getRemainingQuota().getMonthly());
                } else if (broken.isMonthly()) {
                    impose(ruleImposedOn, IGGPurchaseRestrictionRuleType.MONTH, restriction.getMonthly(),
                            result.getUsedQuota().getMonthly(), result.getRemainingQuota().getMonthly());
                } else if (broken.isDaily()) {
                    impose(ruleImposedOn, IGGPurchaseRestrictionRuleType.DAILY, restriction.getDaily(),
                            result.getUsedQuota().getDaily(), result.getRemainingQuota().getDaily());
                } else {
                    // When nothing is broken, the rule type is null and the monthly quota and
                    // figures are reported.
                    impose(ruleImposedOn, null, restriction.getMonthly(), result.getUsedQuota().getMonthly(),
                            result.getRemainingQuota().getMonthly());
                }
                listener.onPaymentLimitStateFinished(IGGException.noneException(), ruleImposedOn);
            }
        });
    }

    /**
     * Overwrites all four fields of the shared result object.
     */
    private static void impose(IGGPurchaseRestrictionRuleImposedOn ruleImposedOn, IGGPurchaseRestrictionRuleType type,
                               double quota, double used, double remaining) {
        ruleImposedOn.setRuleType(type);
        ruleImposedOn.setQuota(quota);
        ruleImposedOn.setUsedQuote(used);
        ruleImposedOn.setRemainingQuota(remaining);
    }

    private void request(IGGServiceRequest.RequestMethod method, String path, HashMap<String, String> params,
                         final AnswerListener listener) {
        IGGServiceRequest.Builder builder = new IGGServiceRequestPMSBuilder(path)
                .heads(headersDelegate.getHeaders())
                .parameters(params)
                .method(method)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, String resp) {
                        // The transport exception is passed on with null data and error, so its
                        // code ("4000" or "5000") reaches the caller.
                        if (exception.isOccurred()) {
                            listener.onAnswer(exception, null, null);
                            return;
                        }
                        JSONObject error;
                        int code;
                        try {
                            // The answer needs an "error" object with an integer "code"; anything
                            // else is reported as "5001" with no error object.
                            error = new JSONObject(resp).getJSONObject("error");
                            code = error.getInt("code");
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "not a payment answer: " + resp, e);
                            listener.onAnswer(IGGException.exception("5001"), null, null);
                            return;
                        }
                        // A nonzero code becomes the exception code as text. The error object is
                        // passed along too, so callers such as getWeChatOrder can report it.
                        if (code != 0) {
                            listener.onAnswer(IGGException.exception(String.valueOf(code)), null, error);
                            return;
                        }
                        JSONObject data;
                        try {
                            // The text is parsed a second time. A missing or non-object data
                            // becomes an empty object below, so DataAnswer's required reads throw
                            // a JSONException and give "5001" rather than a null dereference.
                            data = new JSONObject(resp).optJSONObject("data");
                        } catch (JSONException e) {
                            data = null;
                        }
                        listener.onAnswer(IGGException.noneException(), data == null ? new JSONObject() : data, error);
                    }
                });
        new IGGSDKServiceCall().call(builder.build());
    }

    /**
     * Read from configuration on every call.
     */
    private static String gameId() {
        return IGGConfigurationManager.sharedInstance().configuration().getGameId();
    }

    /**
     * The IGG id of the player logged in, "" when none is.
     */
    private static String iggId() {
        IGGSession session = IGGSessionManager.sharedInstance().currentSession();
        // Also gives "" when a session exists but its IGG id is null.
        return session == null || session.getIGGId() == null ? "" : session.getIGGId();
    }

    @Override
    public void getAlipayQRPay(String u_id, String item_id, String quantity, String payload, PaymentQRPayListener listener) {
        // Alipay and WeChat share the same parameters and parsing; only the path differs.
        requestQRPay("/Trade/App/alipayQRPay", u_id, item_id, quantity, payload, listener);
    }

    @Override
    public void getWeChatQRPay(String u_id, String item_id, String quantity, String payload, PaymentQRPayListener listener) {
        requestQRPay("/Trade/App/wechatQRPay", u_id, item_id, quantity, payload, listener);
    }

    /**
     * The code's text ("code_url") and the order's serial number ("sn").
     */
    private void requestQRPay(String path, String iggId, String itemId, String quantity, String payload,
                              final PaymentQRPayListener listener) {
        // Unlike orderParams, neither the item name nor the price is sent.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("u_id", iggId);
        params.put("game_id", gameId());
        params.put("item_id", itemId);
        params.put("quantity", quantity);
        params.put("payload", payload);
        request(IGGServiceRequest.RequestMethod.POST, path, params, new DataAnswer("requestQRPay") {
            @Override
            void onData(JSONObject data) throws JSONException {
                // Both code_url and sn are required; if either is missing, onFailed is called with
                // "5001".
                listener.onSuccess(new GPCQRPayResponse(data.getString("code_url"), data.getString("sn")));
            }

            @Override
            void onFailed(IGGException exception) {
                listener.onFailed(exception);
            }
        });
    }

    @Override
    public void getAlipayWaitingForQRPay(String sn, int expireTime, PaymentQRWaitingForPayListener listener) {
        waitForQRPay("/Trade/App/alipayQRPayState", sn, expireTime, listener);
    }

    @Override
    public void getWeChatWaitingForQRPay(String sn, int expireTime, PaymentQRWaitingForPayListener listener) {
        waitForQRPay("/Trade/App/wechatQRPayState", sn, expireTime, listener);
    }

    /**
     * The server answers once the order is paid or expire_time ms have passed: "paid".
     */
    private void waitForQRPay(String path, String sn, int expireTime, final PaymentQRWaitingForPayListener listener) {
        // No player id is sent; the serial number alone identifies the order.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("game_id", gameId());
        params.put("sn", sn);
        // Sent as decimal text; for example, 60000 becomes "60000".
        params.put("expire_time", String.valueOf(expireTime));
        request(IGGServiceRequest.RequestMethod.GET, path, params, new DataAnswer("waitForQRPay") {
            @Override
            void onData(JSONObject data) throws JSONException {
                // A missing or non-boolean "paid" is reported through onFailed as "5001".
                listener.onSuccess(new GPCQRWaitingForPayResult(data.getBoolean("paid")));
            }

            @Override
            void onFailed(IGGException exception) {
                listener.onFailed(exception);
            }
        });
    }
}
