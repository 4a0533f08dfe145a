package com.syvitia.sdk.payment.bean;

/**
 * A price of a game item in one currency.
 */
public interface IGGGameItemPrice {

    double getAmount();

    String getCurrency();

    double getOriginalAmount();

    boolean isAvailable();
}
