package com.garbelix.sdk.payment.service.bean;

/**
 * Whether the order of a QR code was paid when the wait ended.
 */
public class GPCQRWaitingForPayResult {
    private final boolean paid;

    public GPCQRWaitingForPayResult(boolean paid) {
        this.paid = paid;
    }

    public boolean isPaid() {
        return paid;
    }
}
