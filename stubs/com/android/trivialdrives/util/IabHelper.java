/*
 * Stand-in for the IabHelper sample (com.android.trivialdrives.util, sample code that is not published
 * as a library, with the local getSkuDetails addition the SDK calls): the older in-app billing helper,
 * backed by the in-memory com.android.billingclient.api.PlayStoreStandIn. Work runs on a background
 * thread and listeners are called on the main thread, as in the sample.
 */
package com.android.trivialdrives.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.PlayStoreStandIn;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers billing calls from the in-memory PlayStoreStandIn; each async call checks setup, runs on
 * a new thread and posts its listener to the main thread unless the helper was disposed first.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QuerySkuDetailsFinishedListener {
        void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> details);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;

    /**
     * Both arguments are ignored, so unlike the sample's helper, which checks each receipt's
     * signature against this key, no receipt is verified here.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        setupDone = true;
        // Setup always succeeds here, while the sample binds to the billing service and can report
        // a failure.
        handler.post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    /**
     * Owned in-app products and subscriptions.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        // Unlike the sample, which refuses a second async operation while one is running, this
        // starts a new thread on every call.
        new Thread(() -> {
            Inventory inventory = new Inventory();
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            try {
                for (String itemType : new String[]{ITEM_TYPE_INAPP, ITEM_TYPE_SUBS}) {
                    for (String[] receipt : PlayStoreStandIn.ownedOf(itemType)) {
                        inventory.addPurchase(new Purchase(itemType, receipt[0], receipt[1]));
                    }
                }
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
            }
            final IabResult finalResult = result;
            handler.post(() -> {
                if (!disposed) {
                    listener.onQueryInventoryFinished(finalResult, inventory);
                }
            });
        }, "IabHelper").start();
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        new Thread(() -> {
            IabResult result;
            if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
                result = new IabResult(IABHELPER_INVALID_CONSUMPTION,
                        "Items of type '" + purchase.getItemType() + "' can't be consumed.");
            } else if (PlayStoreStandIn.consume(purchase.getToken())) {
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
            } else {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
            }
            final IabResult finalResult = result;
            handler.post(() -> {
                if (!disposed) {
                    listener.onConsumeFinished(purchase, finalResult);
                }
            });
        }, "IabHelper").start();
    }

    /**
     * The listings of the given products, looked up for each item type.
     */
    public void getSkuDetails(final List<String> itemTypes, final List<String> skus,
                              final QuerySkuDetailsFinishedListener listener) {
        checkSetupDone("getSkuDetails");
        new Thread(() -> {
            List<SkuDetails> details = new ArrayList<>();
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Sku details query successful.");
            try {
                for (String itemType : itemTypes) {
                    for (String json : PlayStoreStandIn.productsOf(itemType, skus)) {
                        details.add(new SkuDetails(itemType, json));
                    }
                }
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while querying sku details.");
            }
            final IabResult finalResult = result;
            handler.post(() -> {
                if (!disposed) {
                    listener.onQuerySkuDetailsFinished(finalResult, details);
                }
            });
        }, "IabHelper").start();
    }

    /**
     * Releases the helper; listeners of work still running are not called.
     */
    public void disposeWhenFinished() {
        disposed = true;
        setupDone = false;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }
}
