/*
 * Stand-in for the Samsung IAP library's PurchaseVo (not served as a jar): a purchase just made.
 */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;

public class PurchaseVo extends PurchaseRecordVo {

    public PurchaseVo(String jsonString) throws JSONException {
        super(jsonString);
    }
}
