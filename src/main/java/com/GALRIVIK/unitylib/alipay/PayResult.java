package com.GALRIVIK.unitylib.alipay;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "result" value PayTask.payV2 answers, read for its resultStatus: only a paid order carries a
 * trade answer, {"alipay_trade_app_pay_response":{"code":"10000",...}}, whose gateway code "10000"
 * (success) is resultStatus "9000" (paid); an empty or other result has none (null).
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        try {
            JSONObject response = new JSONObject(rawResult).optJSONObject("alipay_trade_app_pay_response");
            if (response != null && "10000".equals(response.optString("code"))) {
                resultStatus = "9000";
            }
        } catch (JSONException e) {
            // not a trade answer: no status
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
