package com.syvitia.sdk.payment.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionRuleImposedOn;

public interface PaymentLimitStateWithPriorityListener {

    /**
     * ruleImposedOn carries the rule that stops the purchase (null rule type when none does), the
     * rule's quota and the used and remaining quota; null when the exception occurred.
     */
    void onPaymentLimitStateFinished(IGGException exception, IGGPurchaseRestrictionRuleImposedOn ruleImposedOn);
}
