/*
 * Stand-in for the IabHelper sample's Purchase (com.android.trivialdrives.util, sample code that is
 * not published as a library): a purchase read from its JSON receipt.
 */
package com.android.trivialdrives.util;

import com.android.billingclient.api.PlayStoreReceipt;

import org.json.JSONException;

public class Purchase extends PlayStoreReceipt {

    private final String itemType;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        super(jsonPurchaseInfo, signature);
        this.itemType = itemType;
    }

    public String getItemType() {
        return itemType;
    }

    public String getToken() {
        return json.optString("token", json.optString("purchaseToken"));
    }
}
