package com.garbelix.sdk.payment.general_iap;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionRuleImposedOn;

/**
 * Receives the result of a purchase restriction check.
 *
 */
public interface GPCRestrictionListener {
    /**
     * Limit
     * @param ruleImposedOn Restrictions.
     */
    void onRestriction(GPCPurchaseRestrictionRuleImposedOn ruleImposedOn);
    void onFailed(GPCException exception);
}
