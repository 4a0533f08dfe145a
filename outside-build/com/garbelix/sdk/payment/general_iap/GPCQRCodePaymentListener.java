package com.garbelix.sdk.payment.general_iap;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionRuleImposedOn;
import com.garbelix.sdk.payment.general_iap.bean.GPCGeneralPaymentQRCode;

public interface GPCQRCodePaymentListener {
    // Request a QR Code failure
    void onQRCodeGenerationFailed(GPCException exception);
    // QR code generated
    void onQRCodeGenerated(GPCGeneralPaymentQRCode qrCode, GPCQRCodePaymentObservationTask task);
    // Payment Success
    void onSuccess(GPCGeneralPaymentQRCode qrCode);
    
    void onRestriction(GPCPurchaseRestrictionRuleImposedOn ruleImposedOn);
}
