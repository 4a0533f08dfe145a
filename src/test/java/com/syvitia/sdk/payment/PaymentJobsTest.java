/*
 * Runs IGGPayment's jobs end to end against PlayStoreStandIn and the payment endpoints of
 * GameServer. These include loading items with store prices, cancelled and paid purchases, fraud
 * repay, re-sending unfinished purchases, subscriptions, spending restrictions, and MyCard items
 * and order serials. Each test starts with its own IGG id through PaymentTestSupport.start and
 * prepares an IGGPayment with a Recorder that captures listener calls by name. It then checks the
 * Recorder's arguments, the store's owned purchases and the orders GameServer stored. tearDown
 * destroys whichever IGGPayment a test created.
 */
package com.syvitia.sdk.payment;

import static com.syvitia.sdk.account.AccountTestSupport.await;
import static com.syvitia.sdk.payment.PaymentTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.PlayStoreStandIn;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGAntiAddictionResult;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGGatewayPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentLimitStateResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.service.IGGMycardOrderInfoService;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;
import com.syvitia.sdk.utils.factory.PaymentFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import server.GameServer;

/**
 * The payment jobs through IGGPayment, the Play Store stand-in and the payment server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    private IGGPayment payment;

    @After
    public void tearDown() {
        // A test that fails before assigning payment leaves it null.
        if (payment != null) {
            payment.destroy();
        }
    }

    static List<IGGGameItem> loadItems(IGGPayment payment) {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        // loadItems must return true. The error and the items are handed over together through one
        // reference, so await returns both at once, and the cache callback is ignored.
        assertTrue(payment.loadItems(new IGGPayment.IGGPaymentItemsListener() {
            @Override
            public void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> items) {
                result.set(new Object[]{exception, items});
            }

            @Override
            public void onLoadCachePaymentItemsFinished(List<IGGGameItem> items) {
            }
        }));
        Object[] answer = await(result);
        assertTrue(((IGGException) answer[0]).isNone());
        @SuppressWarnings("unchecked")
        List<IGGGameItem> items = (List<IGGGameItem>) answer[1];
        return items;
    }

    static List<Integer> ids(List<IGGGameItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (IGGGameItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static JSONObject onlyOrder() {
        // Fails unless exactly one order is stored, so a test that makes a second purchase removes
        // the map first.
        Map<String, JSONObject> orders = (Map<String, JSONObject>) GameServer.state().get("payment.orders");
        assertEquals(1, orders.size());
        return orders.values().iterator().next();
    }

    private PaymentTestSupport.Recorder prepare(Activity activity) {
        payment = new IGGPayment(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY);
        PaymentTestSupport.Recorder recorder = new PaymentTestSupport.Recorder();
        payment.initialize(recorder);
        // The "prepared" call carries the error at index 1, and preparation must end without one
        // before anything is bought.
        assertTrue(((IGGException) recorder.awaitCall("prepared")[1]).isNone());
        return recorder;
    }

    @Test
    public void loadsTheServersItemsWithStorePrices() throws Exception {
        payment = new IGGPayment(start("100200301"), IGGSDKConstant.PaymentType.GOOGLE_PLAY);

        List<IGGGameItem> items = loadItems(payment);

        // Items come in server order with 201 first, so index 1 is item 101 and index 3 is 103.
        assertEquals(Arrays.asList(201, 101, 102, 103), ids(items));
        assertEquals("€1.09", items.get(1).getPricing().getInStorePriceTag().getText());
        // The micros amount is the price times 1,000,000: 1.09 gives 1090000.
        assertEquals(1090000, items.get(1).getPurchase().getGooglePlayPriceAmountMicros());
        assertEquals("$14.99", items.get(3).getPricing().getInStorePriceTag().getText());
        assertEquals(0, payment.getPurchaseLimit());
    }

    @Test
    public void aPurchaseEndsCancelledWhileTheStoreIsUnpaid() throws Exception {
        PaymentTestSupport.Recorder recorder = prepare(start("100200302"));

        // PlayStoreStandIn.paid is not set in this test, so the store cancels the flow. The
        // failure type comes at index 2 of "failed", and no order reaches the server.
        payment.pay("101", new IGGPaymentPayload("char1", 3));

        assertEquals(IGGPayment.IGGPurchaseFailureType.IAB_CANCELED, recorder.awaitCall("failed")[2]);
        assertNull(GameServer.state().get("payment.orders"));
    }

    @Test
    public void aPaidPurchaseAndFraudRepayAreDeliveredByTheGatewayAndConsumed() throws Exception {
        // prepared as a game does it, through Kungfu
        Activity activity = PaymentTestSupport.startThroughKungfu("100200303");
        PaymentTestSupport.Recorder recorder = new PaymentTestSupport.Recorder();
        // Preparing through Kungfu creates the payment inside the SDK, and
        // getPreparedInAppPurchase returns that instance so tearDown can destroy it.
        IGGSDK.kungfu().prepareInAppPurchase(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY, recorder);
        payment = IGGSDK.kungfu().getPreparedInAppPurchase();
        assertTrue(((IGGException) recorder.awaitCall("prepared")[1]).isNone());
        PlayStoreStandIn.paid = true;

        payment.pay("101", new IGGPaymentPayload("char1", 3));

        // The gateway result sits at index 3 of "finished". After it, ownedToken gives null,
        // showing the store purchase was consumed.
        IGGPaymentGatewayResult result = (IGGPaymentGatewayResult) recorder.awaitCall("finished")[3];
        assertEquals(101, (int) result.getItem().getId());
        assertEquals(IGGPaymentDeliveryState.IGGPaymentDeliveryStateDelivered, result.deliveryState());
        assertEquals("100200303", result.getIGGID());
        assertNull(PlayStoreStandIn.ownedToken("101"));
        assertEquals("char1", onlyOrder().getString("cha_id"));

        // a fraud repay reaches the gateway with its order type and the reversed order's rmid
        GameServer.state().remove("payment.orders");
        // With both the orders and the recorded calls cleared, onlyOrder and awaitCall see only
        // the repay.
        recorder.calls.clear();
        // "rm-42" is sent as the order payload's rmid, together with the fraud repay order type as
        // pm_type.
        payment.fraudPay("102", "rm-42", new IGGPaymentPayload("char1", 3));

        recorder.awaitCall("finished");
        JSONObject payload = onlyOrder().getJSONObject("payload");
        assertEquals(IGGGatewayPayload.FRAUD_REPAY_ORDER_TYPE, payload.getString("pm_type"));
        assertEquals("rm-42", payload.getString("rmid"));
        assertNull(PlayStoreStandIn.ownedToken("102"));
    }

    @Test
    public void unfinishedPurchasesAreQueriedAndSentAgain() throws Exception {
        Activity activity = start("100200304");
        // A purchase already in the store before preparing. Its last argument "7:char9" reaches
        // the order as server_id 7 and cha_id char9.
        String token = PlayStoreStandIn.buy(activity.getPackageName(), "102", "100200304", "7:char9");

        // Preparing finds this unfinished purchase and sends it to the server with no pay call,
        // then consumes it.
        PaymentTestSupport.Recorder recorder = prepare(activity);

        Object[] finished = recorder.awaitCall("finished");
        assertEquals(token, ((IGGPaymentClientPurchase) finished[2]).getToken());
        assertNull(PlayStoreStandIn.ownedToken("102"));
        assertEquals("char9", onlyOrder().getString("cha_id"));
        assertEquals("7", onlyOrder().getString("server_id"));
    }

    @Test
    public void aSubscriptionIsAcknowledgedAndNotSoldTwice() throws Exception {
        PaymentTestSupport.Recorder recorder = prepare(start("100200305"));
        PlayStoreStandIn.paid = true;

        // A subscription is acknowledged, not consumed: it stays among the owned "subs" with
        // acknowledged true.
        payment.subscribeTo("201", new IGGPaymentPayload("char1", 3));
        IGGPaymentClientPurchase purchase = (IGGPaymentClientPurchase) recorder.awaitCall("finished")[2];
        assertEquals("subs", purchase.getItemType());
        assertTrue(new JSONObject(PlayStoreStandIn.ownedOf("subs").get(0)[0]).getBoolean("acknowledged"));

        // Subscribing again to the owned item does not buy it twice; "recurring" reports the item
        // at index 2.
        payment.subscribeTo("201", new IGGPaymentPayload("char1", 3));
        assertEquals(201, (int) ((IGGGameItem) recorder.awaitCall("recurring")[2]).getId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void restrictionChecksAnswerFromThePlayersSpending() throws Exception {
        start("100200306");
        IGGPurchaseRestriction restriction = new IGGPurchaseRestriction();
        // A single-purchase limit of 50 and a monthly one of 200. The answer flags the single
        // limit and not the monthly one.
        restriction.setSingle(50);
        restriction.setMonthly(200);
        final AtomicReference<IGGAntiAddictionResult> antiAddiction = new AtomicReference<>();

        PaymentFactory.getExPaymentService().antiAddiction("103", 15, "igg", restriction, "tx-1",
                (exception, result) -> antiAddiction.set(result));

        assertTrue(await(antiAddiction).getRestriction().isSingle());
        assertFalse(antiAddiction.get().getRestriction().isMonthly());

        ((Set<String>) GameServer.state().computeIfAbsent("payment.userLimits", k -> ConcurrentHashMap.newKeySet()))
                .add("100200306");
        final AtomicReference<List<IGGPaymentLimitStateResult>> limits = new AtomicReference<>();
        // After this IGG id was added to the server's "payment.userLimits" set, the three results
        // come back limited, not limited, limited.
        PaymentFactory.getExPaymentService().requestLimitState("101", "1", 1, 1, 6f,
                (exception, results) -> limits.set(results));

        List<IGGPaymentLimitStateResult> results = await(limits);
        assertTrue(results.get(0).isLimit());
        assertFalse(results.get(1).isLimit());
        assertTrue(results.get(2).isLimit());
    }

    @Test
    public void mycardItemsAndNewOrderSerials() throws Exception {
        start("100200307");
        IGGMycardOrderInfoService mycard = new IGGMycardOrderInfoService();
        final AtomicReference<List<IGGGameItem>> items = new AtomicReference<>();
        mycard.loadPaymentItems("app-key", "en", (exception, data) -> items.set(data));
        // MyCard lists the items as 101, 102, 103, 201, unlike the store list, where 201 comes
        // first.
        assertEquals(Arrays.asList(101, 102, 103, 201), ids(await(items)));

        final AtomicReference<String> first = new AtomicReference<>();
        final AtomicReference<String> second = new AtomicReference<>();
        // Two requests with different order ids each get a serial; the first must not be empty and
        // the second must differ from it.
        mycard.requestOrdersSerial(PaymentTestSupport.GAME_ID, "en", 1, 2, "order-1", first::set);
        mycard.requestOrdersSerial(PaymentTestSupport.GAME_ID, "en", 1, 2, "order-2", second::set);

        assertFalse(await(first).isEmpty());
        assertNotEquals(first.get(), await(second));
    }
}
