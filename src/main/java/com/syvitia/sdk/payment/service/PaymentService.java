package com.syvitia.sdk.payment.service;

import com.garbelix.sdk.payment.listener.PaymentQRPayListener;
import com.garbelix.sdk.payment.listener.PaymentQRWaitingForPayListener;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.listener.IGGPaymentAntiAddictionResultListener;
import com.syvitia.sdk.payment.listener.IGGPaymentLimitStateListener;
import com.syvitia.sdk.payment.listener.PaymentAdvanceOrderDataListener;
import com.syvitia.sdk.payment.listener.PaymentItemsAndUserLimitListener;
import com.syvitia.sdk.payment.listener.PaymentLimitStateWithPriorityListener;
import com.syvitia.sdk.payment.listener.PaymentOrdersNoListener;
import com.syvitia.sdk.payment.service.IGGNewPaymentGateway.ApprovalAppNotifyListener;

/**
 * Calls to the payment server: the items on sale, purchase restrictions and orders.
 */
public interface PaymentService {

    /**
     * The items on sale to a player in a channel ("android", "samsung"...) with the player's purchase
     * limitation mask.
     */
    void loadItemsAndUserLimit(String iggId, String channel, String extra, boolean isOfficialServer,
                               PaymentItemsAndUserLimitListener listener);

    /**
     * Checks a purchase of the current player against the single, daily and monthly limits
     * (IGGPurchaseRestriction.UNLIMITED: no limit).
     */
    void antiAddiction(String productId, int age, String companyType, double single, double daily, double monthly,
                       String transactionId, IGGPaymentAntiAddictionResultListener listener);

    void getAlipayOrder(String iggId, String itemId, String itemName, String price, String quantity,
                        String payInfo, String payload, PaymentOrdersNoListener listener);

    /**
     * Tells the payment gateway that an approval app paid: order code, player, item, quantity,
     * currency, gateway payload.
     */
    void getApprovalAppNotify(String code, String iggId, String itemId, String quantity, String currency,
                              String payload, ApprovalAppNotifyListener listener);

    void getWeChatOrder(String iggId, String itemId, String itemName, String price, String quantity,
                        String payload, PaymentAdvanceOrderDataListener listener);

    /**
     * The user, device and quota limitations of the current player for a purchase.
     */
    void requestLimitState(String itemId, String itemNum, int marketId, int ageId, float itemPriceWithTax,
                           IGGPaymentLimitStateListener listener);

    /**
     * The restriction rule that applies to a purchase of the current player, by priority: not
     * allowed, single, monthly, daily.
     */
    void requestLimitState(String itemId, String itemNum, int marketId, IGGPurchaseRestriction restriction,
                           PaymentLimitStateWithPriorityListener listener);

    /**
     * A QR code that pays quantity of the item through Alipay, for the player u_id; payload is the
     * gateway payload.
     */
    void getAlipayQRPay(String u_id, String item_id, String quantity, String payload, PaymentQRPayListener listener);

    void getWeChatQRPay(String u_id, String item_id, String quantity, String payload, PaymentQRPayListener listener);

    /**
     * Waits up to expireTime ms for the order of an Alipay QR code (its serial number) to be paid.
     */
    void getAlipayWaitingForQRPay(String sn, int expireTime, PaymentQRWaitingForPayListener listener);

    void getWeChatWaitingForQRPay(String sn, int expireTime, PaymentQRWaitingForPayListener listener);
}
