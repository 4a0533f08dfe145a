package com.garbelix.sdk.payment.general_iap.service;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCCurrency;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionRuleImposedOn;

/**
 * Desc: 支付限额的处理
 * <p>
 * Desc: to implement purchase restriction process
 */
public interface PurchaseRestrictionProcessor {
    void process(String ssoToken, GPCCurrency.Currency currentCurrency, final PaymentPurchaseRestrictionProcessResultListener resultListener);

    interface PaymentPurchaseRestrictionProcessResultListener {
        /**
         * GPCQuickSDKPayment blocks the purchase when ruleImposedOn and its rule type are both
         * non-null, and proceeds otherwise.
         */
        void onFinished(GPCException e, GPCPurchaseRestrictionRuleImposedOn ruleImposedOn);
    }
}
