package com.garbelix.sdk.payment.general_iap;

import java.util.Map;

/**
 * The outcome Alipay's PayTask.payV2 answered: resultStatus ("9000" paid, "8000" waiting for the
 * result, "6001" cancelled by the user, anything else failed), result and memo.
 */
public class GPCPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public GPCPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
