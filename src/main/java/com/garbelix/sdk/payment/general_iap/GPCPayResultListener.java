/*
 * Single callback that gets the error and the pay result when a payment finishes.
 */
package com.garbelix.sdk.payment.general_iap;

import com.syvitia.sdk.error.IGGException;

/**
 * 支付回调
 */

public interface GPCPayResultListener {
    void onPayFinish(IGGException error, GPCPayResult sdkPayResult);
}
