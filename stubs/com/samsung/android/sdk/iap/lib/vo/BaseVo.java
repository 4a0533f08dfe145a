/*
 * Stand-in for the Samsung IAP library's BaseVo (not served as a jar): the fields every value object
 * reads from the store's JSON.
 */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseVo {

    private final String jsonString;
    protected final JSONObject json;

    public BaseVo(String jsonString) throws JSONException {
        this.jsonString = jsonString;
        this.json = new JSONObject(jsonString);
    }

    public String getItemId() {
        return json.optString("mItemId");
    }

    public String getItemName() {
        return json.optString("mItemName");
    }

    public String getItemPriceString() {
        return json.optString("mItemPriceString");
    }

    public String getCurrencyCode() {
        return json.optString("mCurrencyCode");
    }

    public String getItemDesc() {
        return json.optString("mItemDesc");
    }

    public String getType() {
        return json.optString("mType");
    }

    public boolean getIsConsumable() {
        return "Y".equalsIgnoreCase(json.optString("mConsumableYN"));
    }

    public String getJsonString() {
        return jsonString;
    }
}
