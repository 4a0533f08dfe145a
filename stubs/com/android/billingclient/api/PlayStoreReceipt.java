/*
 * Stand-in only, not part of Google Play Billing: a purchase receipt of the Play Store stand-in
 * (PlayStoreStandIn), its JSON and signature, with the fields that both Purchase stand-ins (this
 * package's and the IabHelper sample's) read from it.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlayStoreReceipt {

    private final String originalJson;
    private final String signature;
    protected final JSONObject json;

    protected PlayStoreReceipt(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public String getSku() {
        return json.optString("productId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }
}
