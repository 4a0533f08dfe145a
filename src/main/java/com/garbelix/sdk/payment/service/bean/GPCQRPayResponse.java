package com.garbelix.sdk.payment.service.bean;

/**
 * A QR code the payment server made for one order: the text to draw as the code, and the order's
 * serial number that the wait for the payment asks about.
 */
public class GPCQRPayResponse {
    private final String codeURL;
    private final String sn;

    public GPCQRPayResponse(String codeURL, String sn) {
        this.codeURL = codeURL;
        this.sn = sn;
    }

    public String getCodeURL() {
        return codeURL;
    }

    public String getSn() {
        return sn;
    }
}
