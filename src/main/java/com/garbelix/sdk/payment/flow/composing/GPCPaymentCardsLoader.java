package com.garbelix.sdk.payment.flow.composing;

import com.syvitia.sdk.payment.flow.composing.BasePaymentCardsLoader;
import com.syvitia.sdk.payment.service.PaymentService;

/**
 * Loads the items on sale to a player in one channel from the payment service; subclasses send the
 * channel's own extra information.
 */
public abstract class GPCPaymentCardsLoader extends BasePaymentCardsLoader {

    protected PaymentService service;
    protected String userId;
    protected String channelName;

    public GPCPaymentCardsLoader(String userId, String channelName) {
        super(userId, channelName);
        this.service = paymentService;
        this.userId = userId;
        this.channelName = channelName;
    }

    /**
     * The service callback that hands the items, or the wrapped error, to listener.
     */
    protected IGGServiceResultListener getServiceResultListener(IGGPaymentCardsLoadedListener listener) {
        return createResultListener(listener);
    }
}
