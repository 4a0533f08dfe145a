/*
 * Receives the purchase limitation states the payment server reports for the current player, or
 * the exception that stopped the query.
 */
package com.syvitia.sdk.payment.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentLimitStateResult;

import java.util.List;

public interface IGGPaymentLimitStateListener {

    /**
     * results is null when the exception occurred.
     */
    void onPaymentLimitStateFinished(IGGException exception, List<IGGPaymentLimitStateResult> results);
}
