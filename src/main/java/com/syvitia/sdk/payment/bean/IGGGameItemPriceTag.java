package com.syvitia.sdk.payment.bean;

/**
 * The display text of a game item's price.
 */
public interface IGGGameItemPriceTag {

    String getText();

    String getOriginalPriceText();

    boolean isDiscounted();
}
