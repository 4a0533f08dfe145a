package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.payment.service.bean.GPCQRWaitingForPayResult;
import com.syvitia.sdk.error.IGGException;

/**
 * The answer to one wait for the payment of a QR code: paid or not yet.
 */
public interface PaymentQRWaitingForPayListener {
    void onSuccess(GPCQRWaitingForPayResult result);

    void onFailed(IGGException exception);
}
