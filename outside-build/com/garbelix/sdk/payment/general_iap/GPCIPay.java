package com.garbelix.sdk.payment.general_iap;

import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;

/**
 * 支付接口
 */

public interface GPCIPay {

    /**
     * The outcome arrives through listener.onPayFinish, not as a return value.
     */
    void pay(GPCGameItem currentItem, GPCPaymentPayload itemPayload, GPCPayResultListener listener);
    boolean isInstallApp();
}
