package com.syvitia.sdk.payment.flow.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;

/**
 * The steps of a purchase, from preparing the store to the delivery by the payment gateway. Every
 * call carries an exception object (IGGException.noneException() on success).
 */
public interface IIGGPurchaseStateListener {

    void OnIGGPurchaseFailedDueToThePendingPurchaseOfTheSameItem(IGGException exception, String itemId);

    void onIGGPurchaseFailed(IGGException exception, IGGPayment.IGGPurchaseFailureType failureType,
                             IGGPaymentClientPurchase purchase);

    void onIGGPurchaseFinished(IGGException exception, IGGPaymentClientPurchase purchase,
                               IGGPaymentGatewayResult gatewayResult);

    void onIGGPurchasePreparingFinished(IGGException exception);

    void onIGGPurchaseStartingFinished(IGGException exception);

    void onIGGPurchaseSuccessFromPlatfrom(IGGPaymentClientPurchase purchase);

    void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem gameItem);
}
