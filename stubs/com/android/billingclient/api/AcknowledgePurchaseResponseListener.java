/*
 * Stand-in for Google Play Billing 3.0's AcknowledgePurchaseResponseListener (the library is not served
 * as a jar).
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
