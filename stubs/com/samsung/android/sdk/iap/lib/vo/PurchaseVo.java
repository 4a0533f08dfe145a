/*
 * Stand-in for the Samsung IAP library's PurchaseVo (not served as a jar): a purchase just made.
 */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;

public class PurchaseVo extends BaseVo {

    public PurchaseVo(String jsonString) throws JSONException {
        super(jsonString);
    }

    public String getPurchaseDate() {
        return json.optString("mPurchaseDate");
    }

    public String getPassThroughParam() {
        return json.optString("mPassThroughParam");
    }

    public String getPurchaseId() {
        return json.optString("mPurchaseId");
    }

    public String getPaymentId() {
        return json.optString("mPaymentId");
    }
}
