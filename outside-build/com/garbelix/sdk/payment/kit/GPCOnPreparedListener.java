package com.garbelix.sdk.payment.kit;

import com.garbelix.sdk.error.GPCException;

public interface GPCOnPreparedListener {
    /**
     * Called when preparation ends. e carries the outcome, including any failure.
     */
    void onPrepared(GPCException e);
}
