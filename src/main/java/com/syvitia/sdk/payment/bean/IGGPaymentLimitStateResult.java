package com.syvitia.sdk.payment.bean;

/**
 * One limitation checked by the payment server and whether it applies.
 */
public class IGGPaymentLimitStateResult {

    private final IGGPaymentPurchaseLimitation limitation;
    private final boolean limit;

    public IGGPaymentLimitStateResult(IGGPaymentPurchaseLimitation limitation, boolean limit) {
        this.limitation = limitation;
        this.limit = limit;
    }

    public boolean isLimit() {
        return limit;
    }

    public IGGPaymentPurchaseLimitation getLimitation() {
        return limitation;
    }
}
