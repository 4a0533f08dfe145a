/*
 * Alipay flavour of GPCGeneralPayService; each call fetches the shared payment service from
 * PaymentFactory and forwards every argument unchanged to its Alipay QR methods, so results arrive
 * only through the given listener.
 */
package com.garbelix.sdk.payment.general_iap.service;

import com.garbelix.sdk.payment.listener.PaymentQRPayListener;
import com.garbelix.sdk.payment.listener.PaymentQRWaitingForPayListener;
import com.syvitia.sdk.utils.factory.PaymentFactory;

public class AliPayServiceImpl implements GPCGeneralPayService {
    @Override
    public void getQRPay(String u_id, String item_id, String quantity, String payLoad, PaymentQRPayListener listener) {
        PaymentFactory.getPaymentService().getAlipayQRPay(u_id, item_id, quantity, payLoad, listener);
    }

    @Override
    public void getWaitingForQRPay(String sn, int expire_time, PaymentQRWaitingForPayListener listener) {
        PaymentFactory.getPaymentService().getAlipayWaitingForQRPay(sn, expire_time, listener);
    }
}
