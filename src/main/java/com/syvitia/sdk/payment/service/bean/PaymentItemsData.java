package com.syvitia.sdk.payment.service.bean;

import com.syvitia.sdk.payment.bean.IGGGameItem;

import java.util.List;

/**
 * The items the payment server sells to the player (subscriptions apart) and the player's purchase
 * limitation mask.
 */
public class PaymentItemsData {

    private final List<IGGGameItem> subItems;
    private final List<IGGGameItem> items;
    private final int purchaseLimit;

    public PaymentItemsData(List<IGGGameItem> subItems, List<IGGGameItem> items, int purchaseLimit) {
        this.subItems = subItems;
        this.items = items;
        this.purchaseLimit = purchaseLimit;
    }

    public List<IGGGameItem> getSubItems() {
        return subItems;
    }

    public List<IGGGameItem> getItems() {
        return items;
    }

    public int getPurchaseLimit() {
        return purchaseLimit;
    }
}
