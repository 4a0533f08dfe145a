/*
 * Callback-based check of purchase limits, reporting an error or the used quota to the listener.
 */
package com.garbelix.sdk.payment.general_iap.service;

import com.syvitia.sdk.error.IGGException;

public interface PaymentPurchaseRestrictionProcessor {

    void process(final PaymentPurchaseRestrictionProcessResultListener resultListener);

    interface PaymentPurchaseRestrictionProcessResultListener {
        void onFinished(IGGException e, int usedQuote);
    }
}
