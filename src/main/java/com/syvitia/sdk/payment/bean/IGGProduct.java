/*
 * Holds a store product that cannot change: its id, currency code and price amount as a long. The
 * constructor sets all three once and the getters only read them back.
 */
package com.syvitia.sdk.payment.bean;

/**
 * A store product offered for repayment: its id and its store price.
 */
public class IGGProduct {

    private final String id;
    private final String currencyCode;
    private final long priceAmountMicros;

    public IGGProduct(String id, String currencyCode, long priceAmountMicros) {
        this.id = id;
        this.currencyCode = currencyCode;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getId() {
        return id;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
