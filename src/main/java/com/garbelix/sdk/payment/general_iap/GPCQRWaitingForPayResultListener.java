/*
 * Callback that receives the QR code payment once it is paid.
 */
package com.garbelix.sdk.payment.general_iap;

import com.garbelix.sdk.payment.general_iap.bean.GPCGeneralPaymentQRCode;

public interface GPCQRWaitingForPayResultListener {
    void onPaid(GPCGeneralPaymentQRCode payment);
}
