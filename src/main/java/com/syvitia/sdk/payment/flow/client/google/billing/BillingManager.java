package com.syvitia.sdk.payment.flow.client.google.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.IGGSDKTask;
import com.syvitia.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to it
 * through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    /** Response code value before the billing client setup has reported a result. */
    public static final int UNSET_RESPONSE_CODE = -1;

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onBillingClientSetupFail();

        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);

        void onConsumeFinished(String token, int result);
    }

    /** A reference to BillingClient **/
    private BillingClient billingClient;

    /** True if billing service is connected now. */
    private boolean setupFinished;

    private final Activity activity;

    /** Cache of verified purchases. */
    private final List<Purchase> verifiedPurchases = new ArrayList<Purchase>();

    private String publicKey;

    private final BillingUpdatesListener updatesListener;
    /**
     * Tokens with a consume request in flight. Created on first use and used to drop duplicate
     * consume requests.
     */
    private Set<String> consumingTokens;
    /**
     * Stays UNSET_RESPONSE_CODE until the first setup result arrives.
     */
    private int lastResponseCode = UNSET_RESPONSE_CODE;
    private IGGSDKTask task = new IGGSDKTask();

    /**
     * Listener for the Billing client state to become connected
     */
    public interface ServiceConnectedListener {
        public void onServiceConnected(int resultCode);
    }

    /**
     * This listener notifies the caller when queryPurchase call is finished. It provides updated
     * INAPP and SUBS purchases list.
     */
    public interface QueryPurchasesListener {
        void onQueryPurchasesFinished(List<Purchase> inappPurchases,
                                      List<Purchase> subsPurchases);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        LogUtils.i(TAG, "onPurchasesUpdated:" + result.getDebugMessage());
        // purchases may be null, for example when the requested SKU was not found.
        this.updatesListener.onPurchasesUpdated(result.getResponseCode(), purchases);
    }

    public BillingManager(Activity activity, String publicKey, final BillingUpdatesListener updatesListener) {
        LogUtils.d(TAG, "Creating Billing client.");
        this.activity = activity;
        this.publicKey = publicKey;
        this.updatesListener = updatesListener;

        // The Billing library refuses to build a client without pending-purchase support.
        // setListener(this) routes every purchase update to onPurchasesUpdated.
        this.billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();

        LogUtils.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        final Runnable onSetupCallback = new Runnable() {
            @Override
            public void run() {
                updatesListener.onBillingClientSetupFinished();
            }
        };
        final Runnable onSetupFailCallback = new Runnable() {

            @Override
            public void run() {
                updatesListener.onBillingClientSetupFail();
            }
        };
        startSetup(onSetupCallback, onSetupFailCallback);
    }

    /**
     * Checks if there's subscriptions support for current billing client backend provided by Google
     *
     * @return true if subscriptions are supported
     */
    public boolean areSubscriptionsSupported() {
        // Any response other than OK, including a disconnected service, is treated as no
        // subscription support.
        int responseCode = this.billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            LogUtils.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;

    }

    /**
     * Verifies the purchase signature with the public key
     *
     * @param signedData signed data from purchase receipt
     * @param signature  receipt signature
     * @return true if the signature is valid
     */
    private boolean isPurchaseVerified(String signedData, String signature) {
        try {
            return PurchaseVerifier.verifyPurchase(publicKey, signedData, signature);
        } catch (IOException e) {
            LogUtils.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void handleQueryResult(Purchase.PurchasesResult result) {
        if (this.billingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LogUtils.w(TAG, "Billing client was null or result code (" + result.getResponseCode() + ") was bad - quitting");
            return;
        }

        LogUtils.d(TAG, "Query inventory was successful.");

        // Update the UI and purchases inventory with new list of purchases
        this.verifiedPurchases.clear();
        LogUtils.d(TAG, "Purchases Size:" + result.getPurchasesList().size());
        onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK)
                .build(), result.getPurchasesList());
    }

    /**
     * Verify a purchase's signature and cache it if it is valid.
     */
    private void handlePurchase(Purchase purchase) {
        if (!isPurchaseVerified(purchase.getOriginalJson(), purchase.getSignature())) {
            LogUtils.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }

        LogUtils.d(TAG, "Got a verified purchase: " + purchase);

        this.verifiedPurchases.add(purchase);
    }

    /**
     * When not connected, this starts a new connection and runs the request only if setup
     * succeeds. On failure no fail callback is passed, so the request is dropped and its listener
     * never hears back. Each call made while disconnected starts its own connection attempt.
     */
    private void runWhenSetupFinished(Runnable runnable) {
        if (this.setupFinished) {
            runnable.run();
        } else {
            startSetup(runnable, null);
        }
    }

    /**
     * Launch the billing flow for the requested SKU, or report an error through
     * {@link BillingUpdatesListener#onPurchasesUpdated} if the SKU is not in the list.
     */
    private void launchPurchaseFlow(List<SkuDetails> skuDetailsList, String skuSku, String obfuscatedAccountId, String obfuscatedProfileId, ArrayList<String> oldSkus) {
        SkuDetails skuDetails = null;
        // The first detail whose SKU id equals the requested one is used. A null or empty list
        // leads to the error branch.
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            for (SkuDetails s : skuDetailsList) {
                if(TextUtils.equals(skuSku, s.getSku())) {
                    skuDetails = s;
                    LogUtils.d(TAG, "Launching in-app purchase flow. find SKU? " + skuDetails);
                    break;
                }
            }
        }

        if (skuDetails != null) {
            PurchasePayloadHelper.ObfuscatedData obfu = PurchasePayloadHelper.getObfuscatedData(obfuscatedProfileId);
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            if (obfu != null) {
                builder.setObfuscatedAccountId(obfu.obfuscatedAccountId).setObfuscatedProfileId(obfu.obfuscatedProfileId);
            } else {
                LogUtils.e(TAG, "obfuscated data is null! payload:"+obfuscatedProfileId);
            }

            builder.setSkuDetails(skuDetails);

            BillingFlowParams p = builder.build();

            this.billingClient.launchBillingFlow(this.activity, p);
        } else {
            // A missing SKU is reported through the same path as real purchase results, with ERROR
            // and a null list.
            onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("not find SKU:"+skuSku).build(), null);
        }
    }

    public int getLastResponseCode() {
        return this.lastResponseCode;
    }

    /**
     * A token already being consumed is ignored until its response arrives.
     */
    public void consumeAsync(final String purchaseToken, final String developerPayload) {
        // If we've already scheduled to consume this token - no action is needed
        if (consumingTokens == null) {
            consumingTokens = new HashSet<>();
        } else if (consumingTokens.contains(purchaseToken)) {
            LogUtils.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        consumingTokens.add(purchaseToken);

        final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(final BillingResult result, final String token) {
                LogUtils.d(TAG, "consumeAsync:" + result.getDebugMessage());
                // The token is removed before the listener runs, so the listener may schedule the
                // same token again.
                consumingTokens.remove(token);
                updatesListener.onConsumeFinished(token, result.getResponseCode());
            }
        };

        // Creating a runnable from the request, run once the billing client is connected
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                try {

                    ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
                    consumeParams.setPurchaseToken(purchaseToken);
                    TextUtils.isEmpty(developerPayload);

                    // Consume the purchase async
                    billingClient.consumeAsync(consumeParams.build(), consumeListener);
                } catch (Exception e) {
                    LogUtils.e(TAG, "consumeAsync!!", e);
                    BillingResult result = BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .setDebugMessage("consumeAsync exception")
                            .build();
                    // A thrown exception is reported as ERROR through the same listener, which
                    // also releases the token from consumingTokens.
                    consumeListener.onConsumeResponse(result, purchaseToken);
                }
            }
        };

        runWhenSetupFinished(consumeRequest);
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchasesAsync(QueryPurchasesListener l) {
        final QueryPurchasesListener listener = l;
        final Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                Purchase.PurchasesResult inPurchaseResult = null;
                // A failed INAPP query leaves an empty list, and subscriptions are still queried.
                try {
                inPurchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                } catch (Exception  exception) {
					LogUtils.e(TAG, "queryPurchases(INAPP)!", exception);
				}

                LogUtils.d(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                List<Purchase> inAppPurchases = new ArrayList<>();
                if (inPurchaseResult != null && inPurchaseResult.getPurchasesList() != null) {
                    inAppPurchases.addAll(inPurchaseResult.getPurchasesList());
                }
                Purchase.PurchasesResult subPurchaseResult = null;
                try {
					// Subscriptions are queried only when supported. A non-OK result is logged,
					// but any list it holds is still passed on.
					if (areSubscriptionsSupported()) {
						    subPurchaseResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
					    LogUtils.d(TAG, "Querying purchases and subscriptions elapsed time: "
					            + (System.currentTimeMillis() - time) + "ms");

					    if (subPurchaseResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
							LogUtils.e(TAG, "Querying subscriptions result code: " + subPurchaseResult.getResponseCode());
					    }
					}
                } catch (Exception e) {
					LogUtils.e(TAG, "queryPurchases(SUBS)!", e);
				}
                List<Purchase> subscriptionPurchases = new ArrayList<>();
                if (subPurchaseResult != null && subPurchaseResult.getPurchasesList() != null) {
                    subscriptionPurchases.addAll(subPurchaseResult.getPurchasesList());
                }

                // Always receives two non-null lists, possibly empty, so a failed query looks the
                // same as having no purchases.
                listener.onQueryPurchasesFinished(inAppPurchases, subscriptionPurchases);
            }
        };

        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // The query runs inside task.excuteForFrequently. Its result listener ignores the
                // outcome, so results reach callers only through the listener.
                task.excuteForFrequently(new IGGSDKTask.IGGSDKTaskRunnable<Object>() {
                    @Override
                    public Object run() throws Exception {
                        queryToExecute.run();
                        return null;
                    }
                }, new IGGSDKTask.IGGSDKTaskResultListener<Object>() {
                    @Override
                    public void onResult(IGGException e, Object o) {
                    }
                });
            }
        };

        runWhenSetupFinished(queryRequest);
    }

    /**
     * Start Billing Service connection to Google Play.
     * Runs onSetupFinished or onSetupFail once the setup result arrives.
     */
    public void startSetup(final Runnable onSetupFinished, final Runnable onSetupFail) {
        this.billingClient.startConnection(new BillingClientStateListener() {

            /**
             * Called to notify that connection to billing service was lost
             */
            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.d(TAG, "onBillingServiceDisconnected");
                // Only clears the flag. Reconnection happens lazily on the next request through
                // runWhenSetupFinished.
                BillingManager.this.setupFinished = false;
            }

            /**
             *  Called to notify that setup is complete.
             *
             * @param result The result of this operation
             */
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                final int responseCode = result.getResponseCode();
                LogUtils.d(TAG, "Setup finished. Response message: " + result.getDebugMessage());
                LogUtils.d(TAG, "Setup finished. Response code: " + responseCode);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // setupFinished is set before the callback runs, so requests made from inside
                    // the callback execute at once instead of starting another connection.
                    setupFinished = true;
                    if (onSetupFinished != null) {
                        onSetupFinished.run();
                    }
                } else {
                    setupFinished = false;
                    if( onSetupFail != null) {
                        onSetupFail.run();
                    }
                }
                // Set after the callbacks run, so code inside onSetupFinished or onSetupFail still
                // reads the previous value from getLastResponseCode.
                lastResponseCode = responseCode;
            }
        });
    }

    /**
     * Acknowledge a purchase.
     *
     * @param purchaseToken Token that identifies the purchase to be acknowledged.
     * @param developerPayload Developer payload to acknowledged.
     * @param listener Listener to which the results will be post
     */
    public void acknowledgePurchaseAsync(final String purchaseToken, final String developerPayload,
                                         final AcknowledgePurchaseResponseListener listener) {
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                try {
                    AcknowledgePurchaseParams.Builder params = AcknowledgePurchaseParams.newBuilder();
                    params.setPurchaseToken(purchaseToken);
                    TextUtils.isEmpty(developerPayload);
                    billingClient.acknowledgePurchase(params.build(), listener);
                } catch (Exception e) {
                    LogUtils.e(TAG, "acknowledgePurchaseAsync!!", e);
                    BillingResult result = BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .setDebugMessage("acknowledgePurchaseAsync exception")
                            .build();
                    // A thrown exception reaches the caller's listener as ERROR.
                    listener.onAcknowledgePurchaseResponse(result);
                }
            }
        };

        runWhenSetupFinished(consumeRequest);
    }

    /**
     * Start a purchase flow
     */
    public void initiatePurchaseFlow(final String skuId, final String skuType, final String obfuscatedAccountId, final String obfuscatedProfileId) {
        initiatePurchaseFlowWithOldSku(skuId, null, skuType, obfuscatedAccountId, obfuscatedProfileId);
    }

    /**
     * Query the details of the SKU and start a purchase flow for it.
     */
    public void initiatePurchaseFlowWithOldSku(String skuId, ArrayList<String> oldSkus, String type, String obfuscatedAccountId, String obfuscatedProfileId) {
        final String skuSku = skuId;
        final ArrayList<String> oldSku = oldSkus;
        final String obfuscatedAccountId2 = obfuscatedAccountId;
        final String obfuscatedProfileId2 = obfuscatedProfileId;
        final String skuType = type;
        final Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSku != null));
                List<String> skuList = new ArrayList<String>();
                skuList.add(skuSku);
                // SKU details are fetched first, then the flow is launched whatever the query
                // result was. A failed query therefore surfaces as a missing SKU.
                querySkuDetailsAsync(skuType, skuList, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
						LogUtils.d(TAG,"initiatePurchaseFlow-querySkuDetailsAsync:"+result.getDebugMessage());
                        launchPurchaseFlow(skuDetailsList, skuSku, obfuscatedAccountId2, obfuscatedProfileId2, oldSku);
                    }

				});
            }
        };

        runWhenSetupFinished(purchaseFlowRequest);
    }

    public void querySkuDetailsAsync(String skuType, final List<String> skusList, final SkuDetailsResponseListener listener) {

        final String skuType_ = skuType;
        Runnable request = new Runnable() {
            @Override
            public void run() {

                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(skusList)
                           .setType(skuType_);
                try {
                    billingClient.querySkuDetailsAsync(builder.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
								LogUtils.d(TAG, "querySkuDetailsAsync:" + result.getDebugMessage());
                                    listener.onSkuDetailsResponse(result, skuDetailsList);
                                }
                            });
                } catch (Exception e) {
                    LogUtils.e(TAG, "querySkuDetailsAsync!", e);
                    BillingResult result = BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .setDebugMessage("querySkuDetailsAsync exception")
                            .build();
                    // The details list is null whenever the request threw.
                    listener.onSkuDetailsResponse(result, null);
                }
            }
        };

        runWhenSetupFinished(request);
    }


    /**
     * Clean resources. It's a good idea to call this method inside corresponding Activity or Fragment.
     */
    public void destroy() {
        LogUtils.d(TAG, "Destroying the manager.");

        // The client is ended and dropped only when it is ready. A client that is not ready is
        // kept as it is.
        if (this.billingClient != null && this.billingClient.isReady()) {
            this.billingClient.endConnection();
            this.billingClient = null;
        }
    }

    public Context getContext() {
        return this.activity;
    }
}
