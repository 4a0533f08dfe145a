/*
 * Receives a new order's number, sign data and notify URL; PaymentServiceImpl passes all three
 * null on failure.
 */
package com.syvitia.sdk.payment.listener;

import com.syvitia.sdk.error.IGGException;

public interface PaymentOrdersNoListener {

    void onPaymentOrdersNoLoadFinished(IGGException exception, String orderNo, String signData, String notifyUrl);
}
