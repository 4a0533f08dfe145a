/*
 * Stand-in for the IabHelper sample's SkuDetails (com.android.trivialdrives.util, sample code that is
 * not published as a library): a product's store listing read from its JSON.
 */
package com.android.trivialdrives.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps a product listing's JSON text with the item type its query used, and reads each field from
 * the parsed object.
 */
public class SkuDetails {

    private final String itemType;
    private final String json;
    private final JSONObject object;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        this.object = new JSONObject(jsonSkuDetails);
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return object.optString("productId");
    }

    public String getType() {
        return object.optString("type");
    }

    public String getPrice() {
        return object.optString("price");
    }

    public long getPriceAmountMicros() {
        return object.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return object.optString("price_currency_code");
    }

    public String getTitle() {
        return object.optString("title");
    }

    public String getDescription() {
        return object.optString("description");
    }

    public String getJson() {
        return json;
    }
}
