/*
 * Runs a QuickSDK purchase for one game item and reports the outcome to a
 * GPCGeneralPayResultListener. pay either goes straight to startPayment or, when a purchase
 * restriction is given, first fetches a web SSO token and runs a PurchaseRestrictionProcessor,
 * continuing only if no rule applies. startPayment builds an OrderInfo with a unique cpOrderID,
 * registers a per-order notifier in the static notifiers list and calls QuickSDK's Payment.pay.
 * The static init must already have installed the single QuickSDK PayNotifier, which fans each
 * result out to every registered notifier; each notifier reacts only to its own cpOrderID and
 * removes itself after reporting.
 */
package com.garbelix.sdk.payment.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenDefaultCompatProxy;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGGatewayPayload;
import com.garbelix.sdk.payment.bean.GPCPaymentChannel;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionRuleImposedOn;
import com.garbelix.sdk.payment.factory.GeneralPaymentFactory;
import com.garbelix.sdk.payment.general_iap.GPCGeneralPayResultListener;
import com.garbelix.sdk.payment.general_iap.GPCGeneralPayment;
import com.garbelix.sdk.payment.general_iap.service.GPCGeneralPayService;
import com.garbelix.sdk.payment.general_iap.service.PurchaseRestrictionProcessor;
import com.garbelix.sdk.payment.quicksdk.bean.GameInfo;
import com.syvitia.util.LogUtils;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.notifier.PayNotifier;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class GPCQuickSDKPayment extends GPCGeneralPayment implements QuickSDKUsing {
    private static final String TAG = "GPCQuickSDKPayment";
    /**
     * Host activity passed to QuickSDK's Payment.pay.
     */
    public Activity activity;
    /**
     * Shared by all instances: one entry per order still awaiting a QuickSDK result, added in
     * startPayment and removed when that order reports.
     */
    public static List<PayResultNotifier> notifiers = new ArrayList();

    /**
     * Used only when pay receives a restriction, to fetch the web SSO token the restriction check
     * needs.
     */
    public IGGSSOTokenCompatProxy ssoTokenProxy;
    /**
     * Written into the order's extras as u_id and into its gateway payload.
     */
    public String userId;

    /**
     * Mirrors QuickSDK's PayNotifier so several pending orders can listen to the one notifier
     * QuickSDK allows.
     */
    public interface PayResultNotifier {
        void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);
        void onFailed(String cpOrderID, String message, String stackTrace);
        void onCancel(String cpOrderID);
    }

    /**
     * Public so the anonymous notifiers in startPayment can remove themselves; adding stays
     * private to startPayment.
     */
    public static void unregisterNotifier(final PayResultNotifier notifier) {
        removeNotifier(notifier);
    }

    private static void addNotifier(final PayResultNotifier notifier) {
        notifiers.add(notifier);
    }

    private static void removeNotifier(final PayResultNotifier notifier) {
        notifiers.remove(notifier);
    }

    /**
     * Call once before any payment: it replaces QuickSDK's notifier with one that logs each result
     * and forwards it to every registered notifier, so without it no pending order ever hears
     * back.
     */
    public static void init() {
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                Log.d(TAG, "Success:" + sdkOrderID + "," + cpOrderID + "," + extrasParams);
                // iterate over a copy: notifiers unregister themselves while being called
                for (PayResultNotifier notif : new ArrayList<>(notifiers)) {
                    notif.onSuccess(sdkOrderID, cpOrderID, extrasParams);
                }
            }

            @Override
            public void onFailed(String cpOrderID, String message, String stackTrace) {
                Log.d(TAG, "Failed:" + cpOrderID + "," + message + "," + stackTrace);
                for (PayResultNotifier notif : new ArrayList<>(notifiers)) {
                    notif.onFailed(cpOrderID, message, stackTrace);
                }
            }

            @Override
            public void onCancel(String cpOrderID) {
                Log.d(TAG, "Cancel:" + cpOrderID);
                for (PayResultNotifier notif : new ArrayList<>(notifiers)) {
                    notif.onCancel(cpOrderID);
                }
            }
        });
    }

    /**
     * Uses the default SSO token proxy.
     */
    public GPCQuickSDKPayment(Activity activity, String userId) {
        super(activity);
        this.activity = activity;
        this.userId = userId;
        this.ssoTokenProxy = new IGGSSOTokenDefaultCompatProxy();
    }

    /**
     * Lets the caller supply the SSO token proxy, for example a different token source.
     */
    public GPCQuickSDKPayment(Activity activity, String userId, IGGSSOTokenCompatProxy proxy) {
        super(activity);
        this.userId = userId;
        this.activity = activity;
        this.ssoTokenProxy = proxy;
    }

    /**
     * No general QR pay service is offered; payments here go through pay and QuickSDK's Payment
     * instead.
     */
    @Override
    public GPCGeneralPayService getGeneralPayService() {
        return null;
    }

    /**
     * Entry point; with a null restriction the limit check is skipped entirely.
     */
    public void pay(GameInfo gameInfo, IGGGameItem item,
                    final IGGPurchaseRestriction restriction, IGGPaymentPayload payLoad, GPCGeneralPayResultListener resultListener) {
        // The restriction path is asynchronous: the outcome reaches resultListener from the token
        // and restriction callbacks, not from this call.
        if (null != restriction) {
            ssoTokenProxy.getSSOTokenForWeb(
                    new SsoTokenRestrictionCallback(this, resultListener, item, restriction, gameInfo, payLoad)
            );
        } else {
            startPayment(gameInfo, item, payLoad, resultListener);
        }
    }

    /**
     * Shared final step of both pay paths; reached from pay directly or from continuePay after the
     * restriction check passes.
     */
    private void startPayment(GameInfo gameInfo, IGGGameItem item, IGGPaymentPayload param, final GPCGeneralPayResultListener listener) {
        final OrderInfo orderInfo;
        // During compliance review no real order is built or sent; the mock dialog handles the
        // listener and no notifier is registered.
        if (IGGConfigurationManager.sharedInstance().configuration().inComplianceReview()) {
            Log.e(TAG, "合规性审查中，进行模拟支付");
            showMockPaymentDialog(item, param, listener);
            return;
        } else {
            orderInfo = buildOrderInfo(item, param);
        }

        // buildOrderInfo returns null when the price cannot be parsed or the extras fail, reported
        // as 129101.
        if (null == orderInfo) {
            listener.onFailed(IGGException.exception("129101"));
            return;
        }

        // Registered before Payment.pay so a result arriving quickly cannot be missed.
        addNotifier(new PayResultNotifier() {
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                // Every pending notifier sees every result, so results for other orders are
                // ignored here and this notifier stays registered.
                if (!cpOrderID.equals(orderInfo.getCpOrderID())) {
                    return;
                }
                listener.onSuccess();
                GPCQuickSDKPayment.unregisterNotifier(this);
            }

            @Override
            public void onFailed(String cpOrderID, String message, String stackTrace) {
                // Logged before the order filter, so failures of other pending orders also appear
                // here.
                LogUtils.e(TAG, "cpOrderID:" + cpOrderID + ", message:" + message + ", trace:" + stackTrace);

                if (!cpOrderID.equals(orderInfo.getCpOrderID())) {
                    return;
                }
                listener.onFailed(IGGException.exception("129104"));
                GPCQuickSDKPayment.unregisterNotifier(this);
            }

            @Override
            public void onCancel(String cpOrderID) {
                if (!cpOrderID.equals(orderInfo.getCpOrderID())) {
                    return;
                }
                // A cancel is reported as a failure with its own code, 129105, distinct from the
                // 129104 used for a failed payment.
                listener.onFailed(IGGException.exception("129105"));
                GPCQuickSDKPayment.unregisterNotifier(this);
            }
        });

        // Role info comes from gameInfo; the result arrives later through the notifier added
        // above.
        Payment.getInstance().pay(activity, orderInfo, gameInfo.getGameRoleInfo());
    }

    /**
     * Builds the QuickSDK order for a single unit of item, or returns null if any step in the try
     * block throws.
     */
    private OrderInfo buildOrderInfo(IGGGameItem item, IGGPaymentPayload param) {
        OrderInfo orderInfo = new OrderInfo();
        // cpOrderID is a 14-digit local timestamp, then the game id, then a UUID with its four
        // hyphens removed (32 hex characters), so two orders in the same second still differ; the
        // notifiers match results on this value.
        orderInfo.setCpOrderID(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                .format(System.currentTimeMillis()) + IGGConfigurationManager.sharedInstance().configuration().getGameId() + UUID.randomUUID().toString().replace("-",""));
        orderInfo.setGoodsName(item.getTitle());
        orderInfo.setCount(1);

        // Changes the item's purchase currency to RMB before reading its formatted price, so the
        // price below is the RMB one; the item passed in is modified.
        item.getPurchase().setCurrency(IGGCurrency.Currency.RMB);
        try {
            // The formatted price must parse as a plain number; a string Double.valueOf rejects
            // throws here and makes the method return null.
            double finalAmount = Double.valueOf(item.getPurchase().getFormattedPrice());
            orderInfo.setPrice(finalAmount);
            orderInfo.setAmount(finalAmount);
            orderInfo.setGoodsID(item.getId() + "");
            orderInfo.setGoodsDesc(item.getTitle());
            // Extras sent with the order: user id, game id, item id, a quantity of 1 and a gateway
            // payload of order type NORMAL built from the caller's payload.
            JSONObject json = new JSONObject();
            json.put("u_id", userId);
            json.put("game_id", IGGConfigurationManager.sharedInstance().configuration().getGameId());
            json.put("item_id", item.getId() + "");
            json.put("quantity", 1);
            json.put("payload", IGGGatewayPayload.generateInAppItemPayload(userId, IGGSDKConstant.OrderType.NORMAL, "", param));
            orderInfo.setExtrasParams(json.toString());
            return orderInfo;
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }


        return null;
    }

    /**
     * Static accessor to the inherited currency so the nested static callback classes can pass it
     * to the restriction processor.
     */
    public static IGGCurrency.Currency getCurrency(GPCQuickSDKPayment payment) {
        return payment.currency;
    }

    /**
     * Carries every pay argument across the two asynchronous steps of the restriction check: first
     * the web SSO token, then the restriction result.
     */
    static class SsoTokenRestrictionCallback implements IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener {

        private final GPCQuickSDKPayment payment;
        private final GPCGeneralPayResultListener listener;
        private final IGGGameItem currentItem;
        private final IGGPurchaseRestriction restriction;
        private final GameInfo gameInfo;
        private final IGGPaymentPayload payload;

        public SsoTokenRestrictionCallback(GPCQuickSDKPayment quickSDKPayment,
                                           GPCGeneralPayResultListener resultListener,
                                           IGGGameItem currentItem,
                                           IGGPurchaseRestriction restriction,
                                           GameInfo gameInfo,
                                           IGGPaymentPayload param) {
            this.payment = quickSDKPayment;
            this.listener = resultListener;
            this.currentItem = currentItem;
            this.restriction = restriction;
            this.gameInfo = gameInfo;
            this.payload = param;
        }

        /**
         * A token error stops the flow with 129102, wrapping the original exception as the cause.
         */
        @Override
        public void onComplete(IGGException e, String webSSOToken) {
            if (e.isOccurred()) {
                LogUtils.e(TAG, "request ssotoken error.");
                IGGException innerE = IGGException.exception("129102", null, null, e);
                listener.onFailed(innerE);
                return;
            }

            // The processor is chosen for the QuickSDK channel type, the item and the given
            // restriction.
            PurchaseRestrictionProcessor p =
                    GeneralPaymentFactory.getPurchaseRestrictionProcessor(
                            GPCPaymentChannel.QuickSDK.getType(), currentItem, restriction);

            p.process(webSSOToken, GPCQuickSDKPayment.getCurrency(this.payment), new RestrictionResultListener(this));
        }

        /**
         * Final step of the restriction check; it either reports an error, reports the imposed
         * rule, or resumes the payment.
         */
        static class RestrictionResultListener implements PurchaseRestrictionProcessor.PaymentPurchaseRestrictionProcessResultListener {
            private final SsoTokenRestrictionCallback callback;

            RestrictionResultListener(SsoTokenRestrictionCallback ssoTokenRestrictionCallback) {
                this.callback = ssoTokenRestrictionCallback;
            }

            @Override
            public void onFinished(IGGException e, IGGPurchaseRestrictionRuleImposedOn ruleImposedOn) {
                // A failed check is reported as 129103, wrapping the cause, and no payment starts.
                if (e.isOccurred()) {
                    LogUtils.e(TAG, "request Anti Addiction error.");
                    callback.listener.onFailed(IGGException.exception("129103", null, null, e));
                    return;
                } else {
                    // A rule counts as imposed only if both the result and its rule type are
                    // non-null; the purchase is then handed to onRestriction and never started.
                    if (null != ruleImposedOn && null != ruleImposedOn.getRuleType()) {
                        LogUtils.d(TAG, "limited:" + ruleImposedOn.getRuleType().name() + "," + ruleImposedOn.getUsedQuote());
                        callback.listener.onRestriction(ruleImposedOn);
                    } else {
                        LogUtils.d(TAG, "unlimited pay item");
                        // No rule applies, so the original pay arguments are replayed into
                        // startPayment.
                        GPCQuickSDKPayment.continuePay(
                                this.callback.payment,
                                this.callback.gameInfo,
                                this.callback.currentItem,
                                this.callback.payload,
                                this.callback.listener);
                    }
                }
            }
        }
    }

    /**
     * Static bridge that lets the nested static listener reach the private startPayment.
     */
    public static void continuePay(final GPCQuickSDKPayment quickSDKPayment, GameInfo gameInfo, final IGGGameItem item, final IGGPaymentPayload payLoad, GPCGeneralPayResultListener resultListener) {
        quickSDKPayment.startPayment(gameInfo, item, payLoad, resultListener);
    }

}
