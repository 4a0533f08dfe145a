/*
 * Stand-in for Google Play Billing 3.0's ConsumeResponseListener (the library is not served as a jar).
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
