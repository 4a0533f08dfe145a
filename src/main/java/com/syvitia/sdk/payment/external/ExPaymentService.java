/*
 * Declares the payment server requests other payment channels call: an anti-addiction check,
 * creating orders for two wallet channels, notifying approval, loading items with the user's
 * limits, and querying limit state. Every method returns void, so each result arrives only through
 * the listener passed in.
 */
package com.syvitia.sdk.payment.external;

import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.listener.IGGPaymentAntiAddictionResultListener;
import com.syvitia.sdk.payment.listener.IGGPaymentLimitStateListener;
import com.syvitia.sdk.payment.listener.PaymentAdvanceOrderDataListener;
import com.syvitia.sdk.payment.listener.PaymentItemsAndUserLimitListener;
import com.syvitia.sdk.payment.listener.PaymentLimitStateWithPriorityListener;
import com.syvitia.sdk.payment.listener.PaymentOrdersNoListener;
import com.syvitia.sdk.payment.service.IGGNewPaymentGateway.ApprovalAppNotifyListener;

/**
 * The payment server's calls offered to other payment channels.
 */
public interface ExPaymentService {

    /**
     * The check is made for one product with the player's age, the company type and a restriction,
     * and the result comes back through the anti-addiction listener.
     */
    void antiAddiction(String productId, int age, String companyType, IGGPurchaseRestriction restriction,
                       String transactionId, IGGPaymentAntiAddictionResultListener listener);

    void getAlipayOrder(String iggId, String itemId, String itemName, String price, String quantity,
                        String payInfo, String payload, PaymentOrdersNoListener listener);

    void getApprovalAppNotify(String notifyUrl, String json, String fileStr, String originalPurchaseParams,
                              String additionalInfo, String publicKey, ApprovalAppNotifyListener listener);

    void getWeChatOrder(String iggId, String itemId, String itemName, String price, String quantity,
                        String payload, PaymentAdvanceOrderDataListener listener);

    void loadItemsAndUserLimit(String paySite, String payFrom, String serverId, boolean isOfficialServer,
                               PaymentItemsAndUserLimitListener listener);

    /**
     * This overload takes a market id, an age id and the price including tax. The other overload
     * takes an IGGPurchaseRestriction instead and answers through a different listener type.
     */
    void requestLimitState(String itemId, String itemNum, int marketId, int ageId, float itemPriceWithTax,
                           IGGPaymentLimitStateListener listener);

    void requestLimitState(String itemId, String itemNum, int marketId, IGGPurchaseRestriction restriction,
                           PaymentLimitStateWithPriorityListener listener);
}
