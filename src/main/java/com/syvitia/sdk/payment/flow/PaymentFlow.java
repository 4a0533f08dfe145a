/*
 * Runs store purchases on the Google billing client. setPurchaseStateListener initializes the
 * PaymentClient and, once setup succeeds, starts the purchase query schedule. pay, fraudPay and
 * subscribeTo build a gateway payload and open the store screen, and the store's answer comes back
 * in onPurchasesUpdated. deliver then notifies the gateway, after which in-app items are consumed
 * (answered in onConsumeFinished) and subscriptions are acknowledged. The deliveries map, keyed by
 * purchase token, is the shared state: it lets a token be in flight only once, and finished,
 * deliveryFailed and finishingFailed each clear its entry.
 */
package com.syvitia.sdk.payment.flow;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGGatewayPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.flow.client.PaymentClient;
import com.syvitia.sdk.payment.flow.client.google.GooglePaymentClient;
import com.syvitia.sdk.payment.flow.client.google.billing.BillingManager;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.listener.IIGGPurchaseStateListener;
import com.syvitia.sdk.payment.flow.purchase.IGGQueryPurchasesScheduler;
import com.syvitia.sdk.payment.service.IGGNewPaymentGateway;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;
import com.syvitia.sdk.payment.service.PurchaseService;
import com.syvitia.sdk.payment.service.SubscriptionService;
import com.syvitia.sdk.utils.factory.PaymentFactory;
import com.syvitia.util.LogUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A purchase through the store, from the store's purchase screen to the payment gateway's delivery:
 * the store client is prepared when the listener is set, then a paid purchase is sent to the
 * gateway and, once delivered, consumed (in-app items) or acknowledged (subscriptions). Purchases
 * the store still holds (unfinished earlier) are queried on a schedule and sent again.
 */
public class PaymentFlow implements BillingManager.BillingUpdatesListener,
        IGGQueryPurchasesScheduler.IGGQueryPurchasesScheduleResultListener {

    private static final String TAG = "PaymentFlow";

    /** The store refused or failed the purchase (underlying: the store's response code). */
    static final String PURCHASE_FAILED = "120302";
    /** The player left the store's purchase screen without paying. */
    static final String PURCHASE_CANCELED = "120303";
    /** The store still holds an unfinished purchase of the item. */
    static final String PURCHASE_PENDING = "120304";
    /** The store did not consume or acknowledge a delivered purchase (underlying: its response code). */
    static final String FINISHING_FAILED = "120308";

    private final Activity activity;
    private final IGGSDKConstant.PaymentType paymentType;
    /**
     * gameId and iggId are read at each call, so setGameId and setIGGID affect the next payload or
     * gateway notification, scheduled resends included.
     */
    private String gameId;
    private String iggId;

    /**
     * Every purchase, consume and acknowledge step needs this client's platform client to be a
     * GooglePaymentClient.
     */
    private final PaymentClient client;
    private final IGGQueryPurchasesScheduler scheduler;
    private final PurchaseService purchaseService;
    private final SubscriptionService subscriptionService;

    /**
     * May be null: every callback checks it, and destroy clears it, so later asynchronous answers
     * reach no one.
     */
    private IIGGPurchaseStateListener listener;
    /** Null until the store client reports its setup. */
    private IGGException setupResult;
    /** The purchase the player started and the store has not answered yet. */
    private Order order;
    /** Purchases on their way through the gateway, by store token. */
    private final Map<String, Delivery> deliveries = new HashMap<String, Delivery>();

    /**
     * Remembers what purchase() opened, so onPurchasesUpdated can give the matching purchase its
     * item type and gateway payload. Only one order is held, so a second purchase started before
     * the store answers replaces the first.
     */
    private static class Order {
        final String itemId;
        final String itemType;
        final String payload;

        Order(String itemId, String itemType, String payload) {
            this.itemId = itemId;
            this.itemType = itemType;
            this.payload = payload;
        }
    }

    private static class Delivery {
        final IGGPaymentClientPurchase purchase;
        final String payload;
        /** Found by the schedule rather than bought now: failures are retried, not reported. */
        final boolean resent;
        /**
         * Null until the gateway succeeds; it is set before consume or acknowledge, so finished
         * can pass it to the listener.
         */
        IGGPaymentGatewayResult result;

        Delivery(IGGPaymentClientPurchase purchase, String payload, boolean resent) {
            this.purchase = purchase;
            this.payload = payload;
            this.resent = resent;
        }
    }

    /**
     * The flow becomes the billing manager's purchase listener only when the platform client is a
     * GooglePaymentClient; with any other client, purchase() fails with IAB_SETUP.
     */
    public PaymentFlow(Activity activity, IGGSDKConstant.PaymentType paymentType, String gameId, String iggId) {
        this.activity = activity;
        this.paymentType = paymentType;
        this.gameId = gameId;
        this.iggId = iggId;
        this.client = new PaymentClient(activity, paymentType);
        if (googleClient() != null) {
            googleClient().setPurchasesListener(this);
        }
        this.scheduler = new IGGQueryPurchasesScheduler(activity, paymentType);
        this.purchaseService = PaymentFactory.getPurchaseService();
        this.subscriptionService = PaymentFactory.getSubscriptionService();
    }

    /**
     * Looked up on every call, never cached; returns null for any other platform client.
     */
    private GooglePaymentClient googleClient() {
        Object platformClient = client.getPlatformClient();
        return platformClient instanceof GooglePaymentClient ? (GooglePaymentClient) platformClient : null;
    }

    /**
     * Prepares the store client; the listener hears the result, and once it is ready unfinished
     * purchases are queried on a schedule.
     */
    public void setPurchaseStateListener(IIGGPurchaseStateListener purchaseStateListener) {
        this.listener = purchaseStateListener;
        client.init(new IGGPaymentClientInitializeListener() {
            @Override
            public void onInitialized(IGGException exception) {
                // Stored before anything else, so isAvailable and purchase() see the setup outcome
                // as soon as it arrives.
                setupResult = exception;
                if (exception.isNone()) {
                    // The schedule starts only here, after a successful setup, so resends run only
                    // against a prepared client.
                    scheduler.start(PaymentFlow.this);
                }
                if (listener != null) {
                    listener.onIGGPurchasePreparingFinished(exception);
                }
            }
        });
    }

    /**
     * The schedule is stopped before the client is released; the deliveries map is left as it is,
     * and any gateway answer that still arrives finds no listener and reports nothing.
     */
    public void destroy() {
        scheduler.stop();
        client.destroy();
        listener = null;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setIGGID(String iggId) {
        this.iggId = iggId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getIGGID() {
        return iggId;
    }

    public IGGSDKConstant.PaymentType getPaymentType() {
        return paymentType;
    }

    /**
     * False before the init callback, while setupResult is null, and also after a failed setup.
     */
    public boolean isAvailable() {
        return setupResult != null && setupResult.isNone();
    }

    /**
     * The store's purchase screen answers through the billing client, not through activity results.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * A normal in-app order has no request id; this payload travels in the Order, then in the
     * Delivery, to the gateway and to the store's consume call.
     */
    public void pay(String itemId, IGGPaymentPayload payload) {
        purchase(itemId, BillingClient.SkuType.INAPP,
                IGGGatewayPayload.generateInAppItemPayload(iggId, IGGSDKConstant.OrderType.NORMAL, null, payload));
    }

    /**
     * A repayment of an order the store reversed: requestId names it at the gateway.
     */
    public void fraudPay(String itemId, String requestId, IGGPaymentPayload payload) {
        purchase(itemId, BillingClient.SkuType.INAPP,
                IGGGatewayPayload.generateInAppItemPayload(iggId, IGGSDKConstant.OrderType.FRAUD_REPAY, requestId, payload));
    }

    /**
     * The gateway first tells whether the player can subscribe; a player already subscribed is told
     * to pay the running subscription instead.
     */
    public void subscribeTo(final String itemId, IGGPaymentPayload payload) {
        // Built before the availability check, so the payload holds iggId and gameId as they are
        // now, not as they are when the gateway answers.
        final String gatewayPayload = IGGGatewayPayload.generateSubItemPayload(iggId, gameId, payload);
        subscriptionService.checkSubscriptionAvailable(iggId, gameId, itemId,
                new IGGNewPaymentGateway.IGGSubscriptionAvailableListener() {
                    @Override
                    public void onResult(IGGException exception, boolean available, IGGNewPaymentGateway.RetryInfo rInfo) {
                        // A gateway error is reported as IGG_GATEWAY with no purchase, and the
                        // store screen is not opened.
                        if (exception.isOccurred()) {
                            failed(exception, IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY, null);
                        } else if (!available) {
                            if (listener != null) {
                                listener.onIGGSubscriptionShouldMakeRecurringPaymentsInstead(subscriptionItem(itemId));
                            }
                        } else {
                            purchase(itemId, BillingClient.SkuType.SUBS, gatewayPayload);
                        }
                    }
                });
    }

    /**
     * Only the id, parsed from the string item id, and the auto-renewable type are set; every
     * other item field keeps its default.
     */
    private static IGGGameItem subscriptionItem(String itemId) {
        IGGGameItem item = new IGGGameItem();
        item.setId(com.syvitia.util.safelang.Integer.parseIntSafety(itemId));
        item.setType(IGGGameItem.Type.AUTO_RENEWABLE_SUBSCRIPTION);
        return item;
    }

    private void purchase(String itemId, String itemType, String gatewayPayload) {
        GooglePaymentClient google = googleClient();
        // If a Google client exists but setup has not answered yet (setupResult null), the
        // purchase still goes ahead; it fails with IAB_SETUP only when there is no Google client
        // or setup reported an error.
        if (google == null || (setupResult != null && setupResult.isOccurred())) {
            // When setupResult is null, the failure came from the missing Google client, so a
            // SETUP_FAILED exception is built for it.
            IGGException exception = setupResult != null ? setupResult
                    : IGGExceptionUtils.instantiatedIGGException(GooglePaymentClient.SETUP_FAILED, "20");
            failed(exception, IGGPayment.IGGPurchaseFailureType.IAB_SETUP, null);
            return;
        }
        LogUtils.i(TAG, "purchase " + itemType + " " + itemId);
        // Stored before the screen opens so onPurchasesUpdated can match the answer; any order
        // still unanswered is overwritten.
        order = new Order(itemId, itemType, gatewayPayload);
        google.getBillingManager().initiatePurchaseFlow(itemId, itemType, iggId, gatewayPayload);
        if (listener != null) {
            // This reports only that the screen was requested; the outcome arrives later in
            // onPurchasesUpdated.
            listener.onIGGPurchaseStartingFinished(IGGException.noneException());
        }
    }

    @Override
    public void onBillingClientSetupFinished() {
        // The setup result reaches the flow through PaymentClient.init.
    }

    @Override
    public void onBillingClientSetupFail() {
        // The setup result reaches the flow through PaymentClient.init.
    }

    /**
     * The store's answer to the purchase screen.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // The order is read and cleared first, so each store answer uses it once, whatever the
        // response code.
        Order current = order;
        order = null;
        LogUtils.i(TAG, "onPurchasesUpdated:" + responseCode);
        // An OK code with a null list skips this branch and reaches the last one, which reports
        // PURCHASE_FAILED with code OK.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // A purchase matches the order only if its SKU equals the ordered item id. With
                // order "1001" as SUBS, a purchase of "1001" goes out as SUBS with the order's
                // payload, while "2002" goes out as INAPP with no payload.
                boolean ordered = current != null && TextUtils.equals(current.itemId, purchase.getSku());
                IGGPaymentClientPurchase clientPurchase;
                try {
                    clientPurchase = new IGGPaymentClientPurchase(ordered ? current.itemType : BillingClient.SkuType.INAPP,
                            purchase);
                } catch (Exception e) {
                    LogUtils.e(TAG, "onPurchasesUpdated", e);
                    // A purchase that cannot be wrapped is reported as PURCHASE_FAILED with code
                    // 5001 and skipped; the rest of the list is still processed.
                    failed(IGGExceptionUtils.instantiatedIGGException(PURCHASE_FAILED, "20", 5001),
                            IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE, null);
                    continue;
                }
                // A pending purchase goes to the pending callback and is not delivered; the
                // schedule skips pending purchases as well.
                if (clientPurchase.isPending()) {
                    if (listener != null) {
                        listener.OnIGGPurchaseFailedDueToThePendingPurchaseOfTheSameItem(
                                IGGExceptionUtils.instantiatedIGGException(PURCHASE_PENDING, "10"), clientPurchase.getSku());
                    }
                    continue;
                }
                if (listener != null) {
                    // The store has charged the player; the listener hears this before the gateway
                    // delivery starts.
                    listener.onIGGPurchaseSuccessFromPlatfrom(clientPurchase);
                }
                deliver(clientPurchase, ordered ? current.payload : null, false);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            failed(IGGExceptionUtils.instantiatedIGGException(PURCHASE_CANCELED, "10", responseCode),
                    IGGPayment.IGGPurchaseFailureType.IAB_CANCELED, null);
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // ITEM_ALREADY_OWNED is reported as pending, not failed, and names the ordered item
            // id, or null when no order was held.
            if (listener != null) {
                listener.OnIGGPurchaseFailedDueToThePendingPurchaseOfTheSameItem(
                        IGGExceptionUtils.instantiatedIGGException(PURCHASE_PENDING, "10", responseCode),
                        current != null ? current.itemId : null);
            }
        } else {
            // Every other code, and OK with no purchase list, ends here as PURCHASE_FAILED
            // carrying the store's code.
            failed(IGGExceptionUtils.instantiatedIGGException(PURCHASE_FAILED, "20", responseCode),
                    IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE, null);
        }
    }

    /**
     * Unfinished purchases the schedule found are sent again once a player is logged in.
     */
    @Override
    public void onQueryPurchasesScheduleResult(IGGException exception, List<IGGPaymentClientPurchase> purchases) {
        // Nothing is resent while the query failed or no player id is set, because each gateway
        // notification carries iggId.
        if (exception.isOccurred() || purchases == null || TextUtils.isEmpty(iggId)) {
            return;
        }
        for (IGGPaymentClientPurchase purchase : purchases) {
            // Pending purchases are skipped, and so are subscriptions whose receipt already says
            // acknowledged; each other purchase in the list is sent again.
            if (purchase.isPending() || (BillingClient.SkuType.SUBS.equals(purchase.getItemType()) && acknowledged(purchase))) {
                continue;
            }
            // resent is true, so a failure of this delivery is only logged and never reported to
            // the listener.
            deliver(purchase, null, true);
        }
    }

    /**
     * The receipt's own acknowledged flag (the helper's purchases do not carry it).
     */
    private static boolean acknowledged(IGGPaymentClientPurchase purchase) {
        // A parse error or a missing key counts as not acknowledged, so such a subscription is
        // sent again.
        try {
            return new JSONObject(purchase.getOriginalJson()).optBoolean("acknowledged");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends a purchase to the gateway once at a time (by store token); a purchase found again
     * carries no payload, the gateway then takes the player and character from the receipt.
     */
    private void deliver(IGGPaymentClientPurchase purchase, String payload, boolean resent) {
        // A token already in the map is ignored, so a purchase the schedule finds while its first
        // delivery is running is not sent twice.
        if (deliveries.containsKey(purchase.getToken())) {
            return;
        }
        // A null payload is stored as an empty string, and that string goes to the gateway and to
        // consume or acknowledge.
        final Delivery delivery = new Delivery(purchase, payload == null ? "" : payload, resent);
        deliveries.put(purchase.getToken(), delivery);
        // The item type picks the path: SUBS goes to the subscription service and is then
        // acknowledged; any other type goes to the purchase service and is then consumed.
        if (BillingClient.SkuType.SUBS.equals(purchase.getItemType())) {
            subscriptionService.notifySubscription(paymentType, iggId, gameId, purchase, delivery.payload,
                    new IGGNewPaymentGateway.IGGSubscriptionNotifiedListener() {
                        @Override
                        public void onResult(IGGException exception, IGGNewPaymentGateway.SubscriptionResult result,
                                             IGGNewPaymentGateway.RetryInfo rInfo) {
                            // A subscription needs both no exception and result.isSuccess(); the
                            // exception is checked first, so result is only read when no error
                            // occurred.
                            if (exception.isOccurred() || !result.isSuccess()) {
                                deliveryFailed(delivery, exception, rInfo);
                                return;
                            }
                            IGGPaymentGatewayResult gatewayResult = new IGGPaymentGatewayResult();
                            // The gateway's user id is used when present; the local iggId is used
                            // when it is null.
                            gatewayResult.setIGGID(result.userId != null ? result.userId : iggId);
                            gatewayResult.setDeliveryState(IGGPaymentDeliveryState.IGGPaymentDeliveryStateDelivered);
                            delivery.result = gatewayResult;
                            acknowledge(delivery);
                        }
                    });
        } else {
            purchaseService.notifyPurchase(paymentType, iggId, gameId, purchase, delivery.payload,
                    new PurchaseService.PurchaseNotifiedListener() {
                        @Override
                        public void onResult(IGGException exception, IGGPaymentGatewayResult result,
                                             IGGNewPaymentGateway.RetryInfo retryInfo) {
                            if (exception.isOccurred()) {
                                deliveryFailed(delivery, exception, retryInfo);
                                return;
                            }
                            // The gateway result is kept unchanged and consume follows; the
                            // store's answer comes back in onConsumeFinished by token.
                            delivery.result = result;
                            consume(delivery);
                        }
                    });
        }
    }

    private void consume(Delivery delivery) {
        GooglePaymentClient google = googleClient();
        // Without a Google client the delivered item cannot be consumed, so it is handled as a
        // finishing failure with ERROR.
        if (google == null) {
            finishingFailed(delivery, BillingClient.BillingResponseCode.ERROR);
            return;
        }
        google.getBillingManager().consumeAsync(delivery.purchase.getToken(), delivery.payload);
    }

    private void acknowledge(final Delivery delivery) {
        GooglePaymentClient google = googleClient();
        // When the purchase is already acknowledged, or there is no client to acknowledge with, it
        // finishes at once, so the listener still gets the gateway result.
        if (delivery.purchase.isAcknowledged() || google == null) {
            finished(delivery);
            return;
        }
        google.getBillingManager().acknowledgePurchaseAsync(delivery.purchase.getToken(), delivery.payload,
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            finished(delivery);
                        } else {
                            finishingFailed(delivery, result.getResponseCode());
                        }
                    }
                });
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        // Answers are matched by token; a token that is not in the map, for example one already
        // removed, is ignored.
        Delivery delivery = deliveries.get(token);
        if (delivery == null) {
            return;
        }
        if (result == BillingClient.BillingResponseCode.OK) {
            finished(delivery);
        } else {
            finishingFailed(delivery, result);
        }
    }

    private void finished(Delivery delivery) {
        // Removing the token lets a later schedule run deliver the same token again if the store
        // still lists it.
        deliveries.remove(delivery.purchase.getToken());
        LogUtils.i(TAG, "purchase finished:" + delivery.purchase.getOrderId());
        if (listener != null) {
            listener.onIGGPurchaseFinished(IGGException.noneException(), delivery.purchase, delivery.result);
        }
    }

    /**
     * The purchase stays with the store and is sent again by the schedule, sooner when the gateway
     * asks for it.
     */
    private void deliveryFailed(Delivery delivery, IGGException exception, IGGNewPaymentGateway.RetryInfo retryInfo) {
        // The token is removed so the next schedule run can send the purchase again.
        deliveries.remove(delivery.purchase.getToken());
        LogUtils.w(TAG, "delivery failed:" + exception.getCode() + " " + delivery.purchase.getOrderId());
        // The schedule is reset only for a retryable answer with a positive interval; otherwise it
        // keeps its own timing.
        if (retryInfo != null && retryInfo.retryable && retryInfo.retryInterval > 0) {
            scheduler.reset(retryInfo.retryInterval);
        }
        if (!delivery.resent) {
            failed(exception, IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY, delivery.purchase);
        }
    }

    /**
     * Delivered but still held by the store: the schedule finishes it later.
     */
    private void finishingFailed(Delivery delivery, int responseCode) {
        // The gateway has already delivered, but if the store still holds the purchase, the
        // schedule sends it through the gateway again and then retries consume or acknowledge.
        deliveries.remove(delivery.purchase.getToken());
        LogUtils.w(TAG, "consume/acknowledge failed:" + responseCode + " " + delivery.purchase.getOrderId());
        if (!delivery.resent) {
            failed(IGGExceptionUtils.instantiatedIGGException(FINISHING_FAILED, "20", responseCode),
                    IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE, delivery.purchase);
        }
    }

    /**
     * The single point where failures are reported: it logs the failure type and code, then tells
     * the listener if one is set. purchase is null when no store purchase exists yet.
     */
    private void failed(IGGException exception, IGGPayment.IGGPurchaseFailureType failureType,
                        IGGPaymentClientPurchase purchase) {
        LogUtils.w(TAG, "purchase failed:" + failureType + " " + exception.getCode());
        if (listener != null) {
            listener.onIGGPurchaseFailed(exception, failureType, purchase);
        }
    }
}
