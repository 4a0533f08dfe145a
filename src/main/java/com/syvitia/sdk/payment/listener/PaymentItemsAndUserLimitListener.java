package com.syvitia.sdk.payment.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.service.bean.PaymentItemsData;

public interface PaymentItemsAndUserLimitListener {

    /**
     * data is null when the exception occurred.
     */
    void onPaymentItemsLoadFinished(IGGException exception, PaymentItemsData data);
}
