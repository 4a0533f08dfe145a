/*
 * Callback for preparation finishing; the exception argument carries any failure.
 */
package com.garbelix.sdk.payment.kit;

import com.syvitia.sdk.error.IGGException;

public interface GPCOnPreparedListener {
    void onPrepared(IGGException e);
}
