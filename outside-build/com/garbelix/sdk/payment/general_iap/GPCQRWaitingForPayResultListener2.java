package com.garbelix.sdk.payment.general_iap;

import com.garbelix.sdk.error.GPCException;

public interface GPCQRWaitingForPayResultListener2 {
    void onSuccess(String paySN);
    void onNextLoop(String paySN);
    void onFailed(String paySN, GPCException exception);
}
