package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;

/**
 * Subscriptions at the payment gateway: whether one can be bought, and delivering a bought one.
 */
public interface SubscriptionService {

    void checkSubscriptionAvailable(String iggId, String gameId, String productId,
                                    IGGNewPaymentGateway.IGGSubscriptionAvailableListener listener);

    void notifySubscription(IGGSDKConstant.PaymentType paymentType, String iggId, String gameId,
                            IGGPaymentClientPurchase purchase, String payload,
                            IGGNewPaymentGateway.IGGSubscriptionNotifiedListener listener);
}
