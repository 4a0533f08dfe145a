package com.syvitia.sdk.payment.utils;

/**
 * The price tag settings shared by every payment: the default text and the fallback choice.
 */
public class PriceTagUtils implements PaymentLocalize {

    private static final String DEFAULT_PRICE_TAG_TEXT = "--";

    private static PriceTagUtils instance;

    private volatile String gameItemDefaultPriceTagText = DEFAULT_PRICE_TAG_TEXT;
    private volatile boolean preferStandardPriceWhenFailover = true;

    /**
     * Creates the shared settings once; later calls keep what was set.
     */
    public static synchronized void init() {
        if (instance == null) {
            instance = new PriceTagUtils();
        }
    }

    public static synchronized PriceTagUtils getInstance() {
        init();
        return instance;
    }

    public static PaymentLocalize getPriceTagStyle() {
        return getInstance();
    }

    public void setGameItemDefaultPriceTagText(String text) {
        gameItemDefaultPriceTagText = text;
    }

    public void setPreferStandardPriceWhenFailover(boolean prefer) {
        preferStandardPriceWhenFailover = prefer;
    }

    @Override
    public String getGameItemDefaultPriceTagText() {
        return gameItemDefaultPriceTagText;
    }

    @Override
    public boolean getPreferStandardPriceWhenFailover() {
        return preferStandardPriceWhenFailover;
    }
}
