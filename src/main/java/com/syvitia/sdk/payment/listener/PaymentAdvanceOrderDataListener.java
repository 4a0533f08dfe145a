package com.syvitia.sdk.payment.listener;

import com.syvitia.sdk.error.IGGException;

public interface PaymentAdvanceOrderDataListener {

    /**
     * responseString is the order data (a JSON object) the payment server answered.
     */
    void onPaymentLoadDataFinished(IGGException exception, boolean isRequestSuccess, String responseString);
}
