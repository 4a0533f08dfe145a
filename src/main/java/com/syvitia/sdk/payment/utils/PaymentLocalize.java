package com.syvitia.sdk.payment.utils;

/**
 * How a price tag reads when its price is missing.
 */
public interface PaymentLocalize {

    /**
     * The text shown in place of a missing price.
     */
    String getGameItemDefaultPriceTagText();

    /**
     * Whether a missing store price falls back to the standard price (otherwise to the default
     * text).
     */
    boolean getPreferStandardPriceWhenFailover();
}
