package com.syvitia.sdk.payment.bean;

/**
 * The purchase restriction rule that stops a purchase.
 */
public enum IGGPurchaseRestrictionRuleType {
    NOT_ALLOWED,
    SINGLE,
    DAILY,
    MONTH
}
