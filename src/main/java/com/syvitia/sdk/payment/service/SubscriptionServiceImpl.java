package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;

/**
 * Subscriptions through the payment gateway client.
 */
public class SubscriptionServiceImpl implements SubscriptionService {

    private final IGGNewPaymentGateway gateway = new IGGNewPaymentGateway();

    @Override
    public void checkSubscriptionAvailable(String iggId, String gameId, String productId,
                                           IGGNewPaymentGateway.IGGSubscriptionAvailableListener listener) {
        gateway.checkSubscriptionAvailable(iggId, gameId, productId, listener);
    }

    /**
     * The store order id is the transaction id; the player has no user name here, so none is sent.
     */
    @Override
    public void notifySubscription(IGGSDKConstant.PaymentType paymentType, String iggId, String gameId,
                                   IGGPaymentClientPurchase purchase, String payload,
                                   IGGNewPaymentGateway.IGGSubscriptionNotifiedListener listener) {
        gateway.notifySubscription(paymentType, iggId, "", gameId, purchase.getOriginalJson(),
                purchase.getSignature(), purchase.getOrderId(), payload, listener);
    }
}
