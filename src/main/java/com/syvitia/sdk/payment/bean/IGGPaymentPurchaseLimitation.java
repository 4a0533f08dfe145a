package com.syvitia.sdk.payment.bean;

/**
 * Why purchases are limited; the values are bit flags that combine into one mask.
 */
public enum IGGPaymentPurchaseLimitation {
    IGGPaymentPurchaseLimitationNone(0),
    IGGPaymentPurchaseLimitationUser(1),
    IGGPaymentPurchaseLimitationDevice(1 << 1),
    IGGPaymentPurchaseLimitationRunOutOfQuota(1 << 2);

    private final int value;

    IGGPaymentPurchaseLimitation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
