/*
 * Stand-in for Google Play Billing 3.0's BillingClientStateListener (the library is not served as a jar).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
