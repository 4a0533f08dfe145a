package com.GALRIVIK.unitylib.alipay;

import android.text.TextUtils;

/**
 * An Alipay result text, "resultStatus={9000};memo={...};result={...}": its resultStatus ("9000"
 * paid, "8000" waiting for the result, anything else failed); null when the text has none.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
