/*
 * Contract for a QR payment channel: getQRPay requests a QR payment for an item, and
 * getWaitingForQRPay then waits for the user to pay the order identified by sn.
 */
package com.garbelix.sdk.payment.general_iap.service;

import com.garbelix.sdk.payment.listener.PaymentQRPayListener;
import com.garbelix.sdk.payment.listener.PaymentQRWaitingForPayListener;

public interface GPCGeneralPayService {

    /**
     * Results are delivered asynchronously to the listener rather than returned; quantity is
     * passed as a string.
     */
    void getQRPay(String u_id, String item_id, String quantity, String payLoad,
                  final PaymentQRPayListener listener);

    /**
     * [轮询用户付款]
     *
     * @param expire_timeS       [轮询有效时长]
     * @param qrWaitingForPayListener [轮询用户付款的监听器]
     */
    void getWaitingForQRPay(final String sn, int expire_timeS,
                            final PaymentQRWaitingForPayListener qrWaitingForPayListener);
}
