/*
 * Mutable holder for a payment gateway outcome: the game item, its delivery state and the IGGID.
 * It is filled through setters and read back through the matching getters; any field that is never
 * set stays null.
 */
package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;

public class IGGPaymentGatewayResult {
    private IGGGameItem item;
    private IGGPaymentDeliveryState deliveryState;
    private String iggId;

    public IGGPaymentGatewayResult() {
    }

    public IGGPaymentDeliveryState deliveryState() {
        return this.deliveryState;
    }

    public String getIGGID() {
        return this.iggId;
    }

    public IGGGameItem getItem() {
        return item;
    }

    public void setDeliveryState(IGGPaymentDeliveryState deliveryState) {
        this.deliveryState = deliveryState;
    }

    public void setIGGID(String iggId) {
        this.iggId = iggId;
    }

    public void setItem(IGGGameItem item) {
        this.item = item;
    }
}
