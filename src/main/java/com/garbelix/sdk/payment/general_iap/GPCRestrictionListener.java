package com.garbelix.sdk.payment.general_iap;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionRuleImposedOn;

/**
 * Receives the result of a purchase restriction check.
 *
 */
public interface GPCRestrictionListener {
    /**
     * Limit
     * @param ruleImposedOn Restrictions.
     */
    void onRestriction(IGGPurchaseRestrictionRuleImposedOn ruleImposedOn);
    void onFailed(IGGException exception);
}
