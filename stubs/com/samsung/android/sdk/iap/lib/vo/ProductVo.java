/*
 * Stand-in for the Samsung IAP library's ProductVo (not served as a jar): a product listing.
 */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;

public class ProductVo extends BaseVo {

    public ProductVo(String jsonString) throws JSONException {
        super(jsonString);
    }
}
