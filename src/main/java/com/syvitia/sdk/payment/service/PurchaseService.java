package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;

/**
 * Delivers store purchases of in-app items to the payment gateway.
 */
public interface PurchaseService {

    interface PurchaseNotifiedListener {
        /**
         * result is null on failure; retryInfo is given only when the gateway refused the purchase
         * and said whether to retry.
         */
        void onResult(IGGException exception, IGGPaymentGatewayResult result, IGGNewPaymentGateway.RetryInfo retryInfo);
    }

    /**
     * Sends the store receipt (signed data and signature) with the gateway payload; the gateway
     * delivers the item once per store order.
     */
    void notifyPurchase(IGGSDKConstant.PaymentType paymentType, String iggId, String gameId,
                        IGGPaymentClientPurchase purchase, String payload, PurchaseNotifiedListener listener);
}
