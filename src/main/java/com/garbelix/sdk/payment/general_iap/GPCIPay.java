/*
 * Contract for a payment channel that buys one item with its payload, reports the outcome to a
 * GPCPayResultListener, and answers a boolean check through isInstallApp.
 */
package com.garbelix.sdk.payment.general_iap;

import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;

/**
 * 支付接口
 */

public interface GPCIPay {

    void pay(IGGGameItem currentItem, IGGPaymentPayload itemPayload, GPCPayResultListener listener);
    boolean isInstallApp();
}
