package com.garbelix.sdk.payment.general_iap;

import com.garbelix.sdk.error.GPCException;

/**
 * A single onFailed serves both restriction errors and payment errors.
 */
public interface GPCGeneralPayResultListener extends GPCRestrictionListener {
    void onSuccess();

    @Override
    void onFailed(GPCException exception);
}
