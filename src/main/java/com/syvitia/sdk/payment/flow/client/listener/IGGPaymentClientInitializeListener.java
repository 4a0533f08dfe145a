/*
 * Receives the store client's setup result; the exception is none on success.
 */
package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;

public interface IGGPaymentClientInitializeListener {

    void onInitialized(IGGException exception);
}
