/*
 * Checks purchase limits for a web SSO token and currency, then reports an error or the rule
 * imposed on the purchase through a callback.
 */
package com.garbelix.sdk.payment.general_iap.service;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionRuleImposedOn;

/**
 * Desc: 支付限额的处理
 * <p>
 * Desc: to implement purchase restriction process
 */
public interface PurchaseRestrictionProcessor {
    /**
     * In GPCQuickSDKPayment an occurred exception fails the payment, a result with a non-null rule
     * type blocks it, and anything else lets the payment proceed.
     */
    void process(String ssoToken, IGGCurrency.Currency currentCurrency, final PaymentPurchaseRestrictionProcessResultListener resultListener);

    interface PaymentPurchaseRestrictionProcessResultListener {
        void onFinished(IGGException e, IGGPurchaseRestrictionRuleImposedOn ruleImposedOn);
    }
}
