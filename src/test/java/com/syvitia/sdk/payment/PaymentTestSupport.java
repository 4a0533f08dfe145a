/*
 * Shared set-up for the payment tests. start brings up the SDK through AccountTestSupport, clears
 * the payment keys in GameServer.state(), logs a guest player in with the given id, fills
 * PlayStoreStandIn with three products and returns a fresh Activity. startThroughKungfu runs
 * start, then initializes the SDK as a game does and waits for its config. Recorder keeps every
 * purchase listener callback as an array whose first slot is the callback name and second the
 * exception, and awaitCall polls that list while running the main looper.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;

import com.android.billingclient.api.PlayStoreStandIn;
import com.syvitia.sdk.IGGConfigurationProvider;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.Kungfu;
import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import server.GameServer;

/**
 * The SDK started against the server stand-in with a player logged in, and a Play Store stand-in
 * that lists the default items of the payment endpoints (101-103 in-app, 201 subscription).
 */
final class PaymentTestSupport {

    /**
     * The game id that the configuration provider of startThroughKungfu is built with.
     */
    static final String GAME_ID = "1051019902";

    private PaymentTestSupport() {
    }

    /**
     * The modules as AccountTestSupport.startSdk() sets them up (the game id is GAME_ID), a new
     * payment state at the server, and the player logged in.
     */
    static Activity start(String iggId) throws Exception {
        AccountTestSupport.startSdk();
        // Only keys with the payment. prefix are removed, so restrictions and spending from an
        // earlier test do not carry over, while other modules' state in GameServer stays.
        GameServer.state().keySet().removeIf(key -> key.startsWith("payment."));
        // Guest session for the given id, with the key "key-" plus the id, for example
        // key-100200311.
        IGGSessionManager.sharedInstance().quickCreate(IGGSDKConstant.IGGLoginType.GUEST, iggId, "key-" + iggId,
                false, "", null, null, null);
        // The product list is reset before adding, so every call to start lists the same three
        // products; prices are in micros, so 1090000 is €1.09.
        PlayStoreStandIn.reset();
        PlayStoreStandIn.addProduct("101", "inapp", 1090000, "EUR", "60 Gems");
        PlayStoreStandIn.addProduct("102", "inapp", 5490000, "EUR", "300 Gems");
        PlayStoreStandIn.addProduct("201", "subs", 5490000, "EUR", "Monthly Card");
        // An Activity taken through Robolectric's setup lifecycle, for the payment and scheduler
        // APIs that need one.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * As start(iggId), then the SDK initialized as a game does it: IGGSDK.kungfu() with a
     * configuration provider for GAME_ID.
     */
    static Activity startThroughKungfu(String iggId) throws Exception {
        Activity activity = start(iggId);
        // Only onInitialized fills this reference, because onFailback is empty, so the await below
        // waits for a normal initialization.
        AtomicReference<IGGPrimaryAppConfig> initialized = new AtomicReference<>();
        // The provider, carrying GAME_ID and a fixed test secret, is set on the SDK before
        // initialize is called.
        IGGSDK.kungfu().setConfigurationProvider(new IGGConfigurationProvider(activity.getApplication(), activity,
                GAME_ID, "test-secret", "pay", null));
        IGGSDK.kungfu().initialize("metaData", new Kungfu.IGGSDKInitFinishedListener() {
            @Override
            public void onFailback(IGGPrimaryAppConfigBackup backup, IGGEasternStandardTime current) {
            }

            @Override
            public void onInitialized(IGGPrimaryAppConfig config, IGGEasternStandardTime current) {
                initialized.set(config);
            }
        });
        AccountTestSupport.await(initialized);
        return activity;
    }

    /**
     * Every call the purchase listener gets, as {name, exception, argument...}.
     */
    static final class Recorder implements IGGPayment.IGGPurchaseListener {
        /**
         * CopyOnWriteArrayList lets callbacks on any thread add entries while awaitCall iterates,
         * without ConcurrentModificationException.
         */
        final List<Object[]> calls = new CopyOnWriteArrayList<>();

        Object[] awaitCall(String name) {
            AtomicReference<Object[]> found = new AtomicReference<>();
            // Polls for up to 10000 ms. The inner loop does not stop at a match, so if the name
            // was recorded more than once the last such call is returned.
            long deadline = System.currentTimeMillis() + 10000;
            while (found.get() == null && System.currentTimeMillis() < deadline) {
                for (Object[] call : calls) {
                    if (call[0].equals(name)) {
                        found.set(call);
                    }
                }
                // Running the tasks pending on the main looper each round lets callbacks posted to
                // the main thread reach the list; Thread.yield gives background threads a turn.
                ShadowLooper.idleMainLooper();
                Thread.yield();
            }
            // The result goes through AccountTestSupport.await as other results do, also when the
            // deadline passed with nothing found.
            return AccountTestSupport.await(found);
        }

        @Override
        public void OnIGGPurchaseFailedDueToThePendingPurchaseOfTheSameItem(IGGException exception, String itemId) {
            calls.add(new Object[]{"pending", exception, itemId});
        }

        @Override
        public void onIGGPurchaseFailed(IGGException exception, IGGPayment.IGGPurchaseFailureType failureType,
                                        IGGPaymentClientPurchase purchase) {
            calls.add(new Object[]{"failed", exception, failureType, purchase});
        }

        @Override
        public void onIGGPurchasePreparingFinished(IGGException exception) {
            calls.add(new Object[]{"prepared", exception});
        }

        @Override
        public void onIGGPurchaseStartingFinished(IGGException exception) {
            calls.add(new Object[]{"started", exception});
        }

        @Override
        public void onIGGPurchaseFinished(IGGException exception, IGGPaymentClientPurchase purchase,
                                          IGGPaymentGatewayResult gatewayResult) {
            calls.add(new Object[]{"finished", exception, purchase, gatewayResult});
        }

        @Override
        public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem gameItem) {
            // No exception is passed to this callback, so null keeps slot 1 for the exception as
            // in every other entry.
            calls.add(new Object[]{"recurring", null, gameItem});
        }
    }
}
