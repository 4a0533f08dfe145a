/*
 * Handle for a polling task that callers may query and stop.
 */
package com.garbelix.sdk.payment.general_iap;

public interface GPCQRCodePaymentObservationTask {
    boolean isStopped();
    void stop();
}
