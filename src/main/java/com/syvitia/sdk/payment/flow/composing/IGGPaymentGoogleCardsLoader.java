package com.syvitia.sdk.payment.flow.composing;

/**
 * Loads the items on sale to a player (primaryId: the IGG id) in a channel (secondaryId: "android",
 * "samsung"...) from the payment server.
 */
public class IGGPaymentGoogleCardsLoader extends BasePaymentCardsLoader {

    public IGGPaymentGoogleCardsLoader(String iggId, String channel) {
        super(iggId, channel);
    }

    @Override
    public void loadItems(IGGPaymentCardsLoadedListener listener) {
        paymentService.loadItemsAndUserLimit(primaryId, secondaryId, null, true, createResultListener(listener));
    }
}
