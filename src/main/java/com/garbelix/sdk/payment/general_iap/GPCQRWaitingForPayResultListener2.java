/*
 * Per-poll outcome for a payment serial number: success, poll again, or failure.
 */
package com.garbelix.sdk.payment.general_iap;

import com.syvitia.sdk.error.IGGException;

public interface GPCQRWaitingForPayResultListener2 {
    void onSuccess(String paySN);
    void onNextLoop(String paySN);
    void onFailed(String paySN, IGGException exception);
}
