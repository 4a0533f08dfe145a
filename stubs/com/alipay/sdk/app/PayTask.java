/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app, not served as a jar): the app payment
 * of an order string. payV2 blocks like the real one (call it off the main thread) and answers
 * unpaid: the player cancels in Alipay (resultStatus "6001"). Only test code may set `paid`; then
 * the order is paid (resultStatus "9000", result the trade answer with the order's out_trade_no and
 * total_amount). `orders` keeps every order string handed over, in order, for tests to read.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayTask {

    /** Whether a payment ends paid. False: the player cancels. Set only from test code. */
    public static volatile boolean paid = false;

    /** Every order string given to payV2, in order. */
    public static final List<String> orders = new CopyOnWriteArrayList<>();

    public PayTask(Activity activity) {
    }

    /**
     * Pays the order (app_id=...&biz_content=...&...&sign=...) and answers {resultStatus, result,
     * memo}.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        orders.add(orderInfo);
        Map<String, String> answer = new HashMap<>();
        if (!paid) {
            answer.put("resultStatus", "6001");
            answer.put("result", "");
            answer.put("memo", "user cancelled");
            return answer;
        }
        try {
            JSONObject biz = new JSONObject(param(orderInfo, "biz_content"));
            JSONObject response = new JSONObject().put("code", "10000").put("msg", "Success")
                    .put("out_trade_no", biz.optString("out_trade_no"))
                    .put("total_amount", biz.optString("total_amount"))
                    .put("trade_no", "T" + System.currentTimeMillis());
            answer.put("resultStatus", "9000");
            answer.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
            answer.put("memo", "");
        } catch (JSONException e) {
            answer.put("resultStatus", "4000");
            answer.put("result", "");
            answer.put("memo", "order info is not valid");
        }
        return answer;
    }

    /**
     * A parameter of the order string, URL-decoded when the string is encoded; "" when absent.
     */
    private static String param(String orderInfo, String name) {
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith(name + "=")) {
                String value = pair.substring(name.length() + 1);
                try {
                    return value.startsWith("{") ? value : URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return value;
                }
            }
        }
        return "";
    }
}
