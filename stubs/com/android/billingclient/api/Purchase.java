/*
 * Stand-in for Google Play Billing 3.0's Purchase (the library is not served as a jar): a purchase as
 * the Play Store reports it, read from its JSON receipt. Only the members the SDK calls.
 */
package com.android.billingclient.api;

import org.json.JSONException;

import java.util.List;

public class Purchase extends PlayStoreReceipt {

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        super(jsonPurchaseInfo, signature);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /**
     * The receipt's purchaseState 4 is pending (2); anything else is purchased (1), as in the
     * library.
     */
    public int getPurchaseState() {
        return json.optInt("purchaseState", 1) == 4 ? 2 : 1;
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", true);
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
