/*
 * Stand-in for Google Play Billing 3.0's BillingClient (the library is not served as a jar): a client
 * of the in-memory PlayStoreStandIn. Connecting succeeds; answers come on the main thread as the
 * library's do. A purchase flow answers unpaid (USER_CANCELED) unless test code set
 * PlayStoreStandIn.paid. Only the members the SDK calls.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private boolean pendingPurchasesEnabled;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Like the library: a client needs a listener and pending-purchase support.
         */
        public BillingClient build() {
            if (context == null || listener == null || !pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Context, listener and enablePendingPurchases() are required.");
            }
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Connecting always succeeds here, whereas the library binds to the Play Store's billing
        // service and can report failures such as BILLING_UNAVAILABLE.
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, "Billing service connected."));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Service is not connected.");
        }
        // SUBSCRIPTIONS is always supported here, whereas the library answers from the device's
        // Play Store and can give FEATURE_NOT_SUPPORTED.
        return BillingResult.of(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK
                : BillingResponseCode.DEVELOPER_ERROR, "");
    }

    /**
     * The owned purchases of a type, answered at once from the store.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED,
                    "Service is not connected."), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        try {
            for (String[] receipt : PlayStoreStandIn.ownedOf(skuType)) {
                purchases.add(new Purchase(receipt[0], receipt[1]));
            }
        } catch (JSONException e) {
            return new Purchase.PurchasesResult(BillingResult.of(BillingResponseCode.ERROR, e.toString()), null);
        }
        return new Purchase.PurchasesResult(BillingResult.of(BillingResponseCode.OK, ""), purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        if (!ready) {
            post(() -> responseListener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED,
                    "Service is not connected."), null));
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String json : PlayStoreStandIn.productsOf(params.skuType, params.skus)) {
                details.add(new SkuDetails(json));
            }
        } catch (JSONException e) {
            post(() -> responseListener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.ERROR, e.toString()), null));
            return;
        }
        post(() -> responseListener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.OK, ""), details));
    }

    /**
     * Shows the store's purchase screen. The player cancels unless PlayStoreStandIn.paid is set;
     * a paid flow buys the product, or answers ITEM_ALREADY_OWNED while an in-app purchase of it is
     * not consumed. The outcome reaches the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!ready) {
            return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Service is not connected.");
        }
        if (params.skuDetails == null) {
            return BillingResult.of(BillingResponseCode.DEVELOPER_ERROR, "SKU details are required.");
        }
        final String sku = params.skuDetails.getSku();
        final String packageName = activity.getPackageName();
        // No purchase screen is shown; the outcome comes only from the static
        // PlayStoreStandIn.paid flag rather than from the player.
        post(() -> {
            if (!PlayStoreStandIn.paid) {
                listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.USER_CANCELED, "User canceled."), null);
                return;
            }
            String token = PlayStoreStandIn.buy(packageName, sku, params.obfuscatedAccountId, params.obfuscatedProfileId);
            if (token == null) {
                listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.ITEM_ALREADY_OWNED,
                        "Item is already owned."), null);
                return;
            }
            List<Purchase> purchases = new ArrayList<>();
            for (Purchase purchase : queryPurchases(params.skuDetails.getType()).getPurchasesList()) {
                if (token.equals(purchase.getPurchaseToken())) {
                    purchases.add(purchase);
                }
            }
            listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.OK, ""), purchases);
        });
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.purchaseToken;
        final boolean consumed = ready && PlayStoreStandIn.consume(token);
        post(() -> responseListener.onConsumeResponse(consumed ? BillingResult.of(BillingResponseCode.OK, "")
                : BillingResult.of(ready ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED,
                "Item is not owned."), token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        final boolean acknowledged = ready && PlayStoreStandIn.acknowledge(params.purchaseToken);
        post(() -> responseListener.onAcknowledgePurchaseResponse(acknowledged ? BillingResult.of(BillingResponseCode.OK, "")
                : BillingResult.of(ready ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED,
                "Item is not owned.")));
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
