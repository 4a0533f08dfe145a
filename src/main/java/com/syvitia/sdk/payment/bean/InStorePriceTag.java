/*
 * Price label for a game item that shows the store's formatted price strings when store details
 * exist. Without them it logs the failure and, depending on PaymentLocalize, either defers to the
 * wrapped tag or shows a default localized text.
 */
package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.payment.utils.PaymentLocalize;
import com.syvitia.util.LogUtils;

public class InStorePriceTag implements IGGGameItemPriceTag {

    private static final String TAG = "InStorePriceTag";

    protected PaymentLocalize localize;
    protected InStorePrice price;
    protected IGGGameItemPriceTag tag;
    protected int itemId;

    public InStorePriceTag(int itemId, InStorePrice price, IGGGameItemPriceTag tag, PaymentLocalize localize) {
        this.itemId = itemId;
        this.price = price;
        this.localize = localize;
        this.tag = tag;
    }

    public String getOriginalPriceText() {
        if (this.price == null || this.price.getSkuDetails() == null) {
            LogUtils.i(TAG, this.itemId + " getOriginalPriceText.Get In Store Price failed.");
            // When the failover preference is true the wrapped tag answers, so the tag must be
            // non-null in that case.
            return localize.getPreferStandardPriceWhenFailover() ? tag.getOriginalPriceText() : localize.getGameItemDefaultPriceTagText();
        } else {
            return price.getSkuDetails().getOriginalPrice();
        }
    }

    public String getText() {
        if (this.price == null || this.price.getSkuDetails() == null) {
            LogUtils.i(TAG, this.itemId + " getOriginalPriceText.Get In Store Price failed.");
            return localize.getPreferStandardPriceWhenFailover() ? tag.getText() : localize.getGameItemDefaultPriceTagText();
        } else {
            return this.price.getSkuDetails().getPrice();
        }
    }

    public boolean isDiscounted() {
        if (this.price == null || this.price.getSkuDetails() == null)
            return false;
        // Compares decimal amounts. Only billingclient SKU details can carry differing price and
        // original-price micros, so items from other sources never read as discounted.
        return this.price.getAmount() != this.price.getOriginalAmount();
    }
}
