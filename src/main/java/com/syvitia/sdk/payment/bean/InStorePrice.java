/*
 * Game item price backed by store SKU details, converting micros amounts into decimal currency
 * units.
 */
package com.syvitia.sdk.payment.bean;

import android.text.TextUtils;

public class InStorePrice implements IGGGameItemPrice {
    protected int itemId;
    protected IGGPaymentClientSkuDetails skuDetails;

    public InStorePrice(int itemId, IGGPaymentClientSkuDetails skuDetails) {
        this.itemId = itemId;
        this.skuDetails = skuDetails;
    }

    public double getAmount() {
        // For example, 4990000 micros gives 4.99. skuDetails must be non-null here, which
        // isAvailable checks.
        return ((double) skuDetails.getPriceAmountMicros()) / 1E06;
    }

    public String getCurrency() {
        return this.skuDetails.getPriceCurrencyCode();
    }

    public double getOriginalAmount() {
        return ((double) skuDetails.getOriginalPriceAmountMicros()) / 1E06;
    }

    public IGGPaymentClientSkuDetails getSkuDetails() {
        return skuDetails;
    }

    public boolean isAvailable() {
        return skuDetails != null && !TextUtils.isEmpty(skuDetails.getPrice());
    }
}
