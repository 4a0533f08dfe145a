package com.garbelix.sdk.payment.bean;

/**
 * The channel a general payment goes through; its type names the channel to the payment server
 * (the purchase restriction check).
 */
public enum GPCPaymentChannel {
    Alipay("alipay"),
    WeChat("wechat"),
    /**
     * The mock payment of a compliance review.
     */
    Approval("approval"),
    QuickSDK("quicksdk");

    private final String type;

    GPCPaymentChannel(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
