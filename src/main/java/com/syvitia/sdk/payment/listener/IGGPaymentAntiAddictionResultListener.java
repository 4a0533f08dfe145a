package com.syvitia.sdk.payment.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGAntiAddictionResult;

public interface IGGPaymentAntiAddictionResultListener {

    /**
     * result is null when the exception occurred.
     */
    void onComplete(IGGException exception, IGGAntiAddictionResult result);
}
