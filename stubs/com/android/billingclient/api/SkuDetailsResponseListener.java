/*
 * Stand-in for Google Play Billing 3.0's SkuDetailsResponseListener (the library is not served as a jar).
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
