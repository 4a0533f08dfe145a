package com.syvitia.sdk.payment.flow.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;

import java.util.List;

public interface IIGGLoadItemsListener {

    /**
     * The items on sale with their store prices (subscriptions first); null when the exception
     * occurred.
     */
    void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> items);

    /**
     * The items of the last load, sent once while a failed load is retried.
     */
    void onLoadCachePaymentItemsFinished(List<IGGGameItem> items);
}
