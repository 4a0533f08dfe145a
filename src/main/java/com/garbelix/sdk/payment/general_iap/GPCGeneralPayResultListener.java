/*
 * Reports a general payment's outcome: onSuccess when it completes, or the onFailed it shares with
 * GPCRestrictionListener.
 */
package com.garbelix.sdk.payment.general_iap;

import com.syvitia.sdk.error.IGGException;

public interface GPCGeneralPayResultListener extends GPCRestrictionListener {
    void onSuccess();

    @Override
    void onFailed(IGGException exception);
}
