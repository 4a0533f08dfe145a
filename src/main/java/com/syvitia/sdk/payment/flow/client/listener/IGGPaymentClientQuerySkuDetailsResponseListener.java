package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;

import java.util.List;

public interface IGGPaymentClientQuerySkuDetailsResponseListener {

    /**
     * details is never null: empty when nothing was found or the query failed.
     */
    void onSkuDetailsResponse(IGGException exception, List<IGGPaymentClientSkuDetails> details);
}
