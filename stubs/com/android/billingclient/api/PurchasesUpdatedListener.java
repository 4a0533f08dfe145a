/*
 * Stand-in for Google Play Billing 3.0's PurchasesUpdatedListener (the library is not served as a jar).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
