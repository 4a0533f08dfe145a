package com.syvitia.sdk.payment.bean;

import java.util.Locale;

/**
 * Currencies the payment server prices items in.
 */
public class IGGCurrency {

    /**
     * The name is the key of the item's price config.
     */
    public enum Currency {
        USD,
        RMB
    }

    /**
     * RMB for a device set to mainland China, the fallback otherwise.
     */
    public static Currency detectByCountry(Currency fallback) {
        if ("CN".equalsIgnoreCase(Locale.getDefault().getCountry())) {
            return Currency.RMB;
        }
        return fallback;
    }

    /**
     * The ISO 4217 code: RMB is CNY.
     */
    public static String getISO4217DisplayName(Currency currency) {
        return currency == Currency.RMB ? "CNY" : currency.name();
    }

    /**
     * The currency's name in the device language, e.g. "US Dollar".
     */
    public static String getDisplayName(Currency currency) {
        return java.util.Currency.getInstance(getISO4217DisplayName(currency)).getDisplayName();
    }
}
