/*
 * Wraps a BillingManager, created in the constructor with the configured payment key, and serves
 * as its updates listener. The setup outcome is kept in setupResult. Init listeners that arrive
 * before it are queued, and reportSetup releases them all together; listeners that arrive later
 * are answered at once. Purchase updates and consume results go to whichever listener
 * setPurchasesListener last set, and are dropped while none is set. querySkuDetails chains two
 * asynchronous store queries through callbacks that share one result list and a one-slot error
 * array, then answers once after the subscription step.
 */
package com.syvitia.sdk.payment.flow.client.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.google.billing.BillingManager;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Google Play client: a BillingManager (connected at once) whose purchase and consume results go
 * to the payment flow.
 */
public class GooglePaymentClient implements BillingManager.BillingUpdatesListener {

    private static final String TAG = "GooglePaymentClient";

    /** Setting up the billing client failed (the underlying code is the store's response code). */
    public static final String SETUP_FAILED = "120301";
    /** A store listing query failed (the underlying code is the store's response code). */
    public static final String QUERY_SKU_DETAILS_FAILED = "120307";

    private final BillingManager billingManager;
    /**
     * Listeners waiting for the setup result; reportSetup empties it so each queued listener hears
     * the result once.
     */
    private final List<IGGPaymentClientInitializeListener> initializeListeners = new ArrayList<>();
    /**
     * Stays null until setPurchasesListener is called; updates and consume results that arrive
     * before that go nowhere.
     */
    private BillingManager.BillingUpdatesListener purchasesListener;
    /** Null until the setup result arrives. */
    private IGGException setupResult;

    /**
     * This instance is handed to the BillingManager as its updates listener, so setup, purchase
     * and consume results come back through the overrides below.
     */
    public GooglePaymentClient(Activity activity) {
        billingManager = new BillingManager(activity,
                IGGConfigurationManager.sharedInstance().configuration().getPaymentKey(), this);
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }

    /**
     * Where purchase updates and consume results go.
     */
    public void setPurchasesListener(BillingManager.BillingUpdatesListener listener) {
        purchasesListener = listener;
    }

    /**
     * The listener hears the setup result, at once when it is known.
     */
    public void init(IGGPaymentClientInitializeListener listener) {
        // Nothing here clears setupResult once it is set, so every later init is answered
        // synchronously with the same result.
        if (setupResult != null) {
            listener.onInitialized(setupResult);
        } else {
            initializeListeners.add(listener);
        }
    }

    @Override
    public void onBillingClientSetupFinished() {
        reportSetup(IGGException.noneException());
    }

    @Override
    public void onBillingClientSetupFail() {
        // The failure carries the BillingManager's last response code as its underlying code.
        reportSetup(IGGExceptionUtils.instantiatedIGGException(SETUP_FAILED, "20", billingManager.getLastResponseCode()));
    }

    private void reportSetup(IGGException result) {
        LogUtils.i(TAG, "setup:" + result.getCode());
        // Stored before any listener is called, so a listener that calls init from its callback is
        // answered at once and is not queued again.
        setupResult = result;
        // Iterating over a copy and clearing the original keeps the loop independent of any change
        // to the list made during the callbacks.
        List<IGGPaymentClientInitializeListener> listeners = new ArrayList<>(initializeListeners);
        initializeListeners.clear();
        for (IGGPaymentClientInitializeListener listener : listeners) {
            listener.onInitialized(result);
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (purchasesListener != null) {
            purchasesListener.onPurchasesUpdated(responseCode, purchases);
        }
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        if (purchasesListener != null) {
            purchasesListener.onConsumeFinished(token, result);
        }
    }

    /**
     * In-app listings first, then subscriptions; an empty id list is not queried. The first failed
     * query gives the error, the listings found are passed anyway.
     */
    public void querySkuDetails(final List<String> inappIds, final List<String> subsIds,
                                final IGGPaymentClientQuerySkuDetailsResponseListener listener) {
        final List<IGGPaymentClientSkuDetails> details = new ArrayList<>();
        // A one-element array lets the anonymous callbacks replace the error; it stays none unless
        // a query fails.
        final IGGException[] error = {IGGException.noneException()};
        // Example: inappIds [a, b] with subsIds empty runs the INAPP query; its callback starts
        // the SUBS step, which sees the empty list and calls the final runnable directly, so the
        // listener hears once.
        querySkuType(BillingClient.SkuType.INAPP, inappIds, details, error, new Runnable() {
            @Override
            public void run() {
                querySkuType(BillingClient.SkuType.SUBS, subsIds, details, error, new Runnable() {
                    @Override
                    public void run() {
                        listener.onSkuDetailsResponse(error[0], details);
                    }
                });
            }
        });
    }

    private void querySkuType(final String skuType, List<String> ids, final List<IGGPaymentClientSkuDetails> details,
                              final IGGException[] error, final Runnable next) {
        // A null or empty id list skips the store call. When both lists are empty, the listener is
        // answered synchronously with none and an empty list.
        if (ids == null || ids.isEmpty()) {
            next.run();
            return;
        }
        // The store gets a copy of the ids, so changes the caller makes afterwards do not reach
        // the request.
        billingManager.querySkuDetailsAsync(skuType, new ArrayList<>(ids), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                // Only the first non-OK code is kept. If INAPP fails with one code and SUBS with
                // another, the INAPP code is the one reported.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK && error[0].isNone()) {
                    error[0] = IGGExceptionUtils.instantiatedIGGException(QUERY_SKU_DETAILS_FAILED, "20",
                            result.getResponseCode());
                }
                // Listings are collected even from a failed response. A listing whose bean
                // constructor throws is logged and skipped, and the others are still kept.
                if (skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        try {
                            details.add(new IGGPaymentClientSkuDetails(skuType, skuDetails));
                        } catch (Exception e) {
                            LogUtils.e(TAG, "skuDetails:" + skuDetails.getSku(), e);
                        }
                    }
                }
                // next runs after every response, OK or not, so once the store answers the chain
                // always reaches the listener.
                next.run();
            }
        });
    }

    public void destroy() {
        billingManager.destroy();
    }
}
