/*
 * Integer purchase result codes. Success, cancel and unknown are positive (1, 2, 3) and failure is
 * -1. The other negative values mark a failed restriction check or a purchase limit by user,
 * device, single quota or monthly quota.
 */
package com.garbelix.sdk.payment.general_iap;

public interface GPCPayResultCode {
    /**
     * 购买成功
     */
    public static final int GPCPaymentPurchaseSuccess = 1;

    /**
     * 购买失败
     */
    public static final int GPCPaymentPurchaseFailed = -1;

    /**
     * 取消购买
     */
    public static final int GPCPaymentPurchaseCancel = 2;

    /**
     * 未知
     */
    public static final int GPCPaymentPurchaseUnknown = 3;

    public static final int GPCPaymentErrorRestrictionCheckingFailed = -5;

    /**
     * Deprecated. The codes -6, -8, -9 and -10 each name one specific kind of purchase limit.
     */
    @Deprecated
    public static final int GPCPaymentErrorPurchaseLimitation = -2;
    public static final int GPCPaymentErrorPurchaseLimitationForUser = -6;
    public static final int GPCPaymentErrorPurchaseLimitationForDevice = -8;
    public static final int GPCPaymentErrorPurchaseLimitationForRunOutOfSingleQuota = -9;
    public static final int GPCPaymentErrorPurchaseLimitationForRunOutOfMonthQuota = -10;

}
