/*
 * Declares a store purchase handler: a caller sets the game and player ids, starts it with a
 * purchase listener, and buys items, subscriptions or repayments of a request id. Activity results
 * can be forwarded to it, and destroy releases it.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;

/**
 * In-app purchase through a store: prepare, buy, subscribe and repay.
 */
public interface IIGGPayment {

    void destroy();

    void initialize(IGGPayment.IGGPurchaseListener listener);

    void setGameId(String gameId);

    void setIGGID(String iggid);

    Activity getActivity();

    String getGameId();

    String getIGGID();

    IGGSDKConstant.PaymentType getPaymentType();

    boolean isAvailable();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void pay(String itemId, IGGPaymentPayload payload);

    void subscribeTo(String itemId, IGGPaymentPayload payload);

    void fraudPay(String itemId, String requestId, IGGPaymentPayload payload);
}
