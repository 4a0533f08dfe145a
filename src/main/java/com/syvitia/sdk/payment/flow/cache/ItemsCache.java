package com.syvitia.sdk.payment.flow.cache;

import com.syvitia.sdk.payment.bean.IGGGameItem;

import java.util.List;

/**
 * The items of the last load, reported while a new load is retried.
 */
public class ItemsCache {

    private List<IGGGameItem> items;
    private List<IGGGameItem> subItems;

    public synchronized List<IGGGameItem> getItems() {
        return items;
    }

    public synchronized void setItems(List<IGGGameItem> items) {
        this.items = items;
    }

    public synchronized List<IGGGameItem> getSubItems() {
        return subItems;
    }

    public synchronized void setSubItems(List<IGGGameItem> subItems) {
        this.subItems = subItems;
    }
}
