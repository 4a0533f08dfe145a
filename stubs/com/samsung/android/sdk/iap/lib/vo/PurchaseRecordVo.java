/*
 * Stand-in only, not part of the Samsung IAP library: the purchase fields that PurchaseVo and
 * OwnedProductVo both read from the store's JSON.
 */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;

abstract class PurchaseRecordVo extends BaseVo {

    PurchaseRecordVo(String jsonString) throws JSONException {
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
