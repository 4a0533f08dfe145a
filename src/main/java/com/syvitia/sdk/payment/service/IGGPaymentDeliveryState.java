package com.syvitia.sdk.payment.service;

/**
 * What the payment gateway did with a purchase it accepted.
 */
public enum IGGPaymentDeliveryState {
    /** The item reached the character. */
    IGGPaymentDeliveryStateDelivered,
    /** The order is kept and the item is delivered later (e.g. when the character is next online). */
    IGGPaymentDeliveryStateDeliverLater
}
