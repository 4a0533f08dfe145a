package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.payment.service.bean.GPCQRPayResponse;
import com.syvitia.sdk.error.IGGException;

/**
 * The answer to a QR-code payment request: the code to show and its serial number.
 */
public interface PaymentQRPayListener {
    void onSuccess(GPCQRPayResponse response);

    void onFailed(IGGException exception);
}
