/*
 * Callbacks for a QR code payment: generation failure, a generated code together with the task
 * that watches for payment, success, and a restriction that blocked the purchase.
 */
package com.garbelix.sdk.payment.general_iap;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionRuleImposedOn;
import com.garbelix.sdk.payment.general_iap.bean.GPCGeneralPaymentQRCode;

public interface GPCQRCodePaymentListener {
    // Request a QR Code failure
    void onQRCodeGenerationFailed(IGGException exception);
    // QR code generated
    void onQRCodeGenerated(GPCGeneralPaymentQRCode qrCode, GPCQRCodePaymentObservationTask task);
    // Payment Success
    void onSuccess(GPCGeneralPaymentQRCode qrCode);
    
    void onRestriction(IGGPurchaseRestrictionRuleImposedOn ruleImposedOn);
}
