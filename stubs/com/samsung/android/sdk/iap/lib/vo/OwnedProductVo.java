/*
 * Stand-in for the Samsung IAP library's OwnedProductVo (not served as a jar): a purchase the player owns.
 */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;

public class OwnedProductVo extends PurchaseRecordVo {

    public OwnedProductVo(String jsonString) throws JSONException {
        super(jsonString);
    }
}
