package com.garbelix.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.GALRIVIK.unitylib.alipay.AlipayHelp;
import com.GALRIVIK.unitylib.alipay.PayResult;
import com.alipay.sdk.app.PayTask;
import com.garbelix.sdk.blacklistedword.GPCUserGeneratedContentConst.GPCUserGeneratedContentDetectSuggestion;
import com.garbelix.sdk.blacklistedword.GPCUserGeneratedContentDetectResult;
import com.garbelix.sdk.generalpayment.R;
import com.garbelix.sdk.misc.AgreementSigningDataCacher;
import com.garbelix.sdk.payment.general_iap.GPCCashierDeskActivity;
import com.garbelix.sdk.payment.general_iap.bean.GPCGeneralPaymentQRCode;
import com.garbelix.sdk.payment.quicksdk.GPCQuickSDKPayment;
import com.garbelix.sdk.payment.quicksdk.GPCQuickSDKPaymentCardsLoader;
import com.garbelix.sdk.payment.quicksdk.bean.GameInfo;
import com.quicksdk.Payment;
import com.quicksdk.entity.GameRoleInfo;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.bean.ComplianceReviewConfiguration;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.composing.BasePaymentCardsLoader;
import com.tencent.mm.opensdk.openapi.WeChatStandIn;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.syvitia.sdk.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.EventEndpoints;
import server.GameServer;
import server.GeneralPaymentEndpoints;
import server.PaymentEndpoints;

/**
 * The general payment's jobs, each through the SDK's own code against the server and the
 * Alipay, WeChat and QuickSDK stand-ins (which answer unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralPaymentJobsTest {

    /**
     * The logged-in player's session; its id is used to build items and is what the server's
     * orders must carry as u_id.
     */
    private IGGSession session;
    private Activity host;
    /**
     * Item 101 built for this player; the first cashier-desk test builds item 102 instead to check
     * another price.
     */
    private IGGGameItem item;

    @Before
    public void setUp() throws Exception {
        // start() gives the session that host and item depend on, so it has to run first.
        session = GeneralPaymentTestSupport.start();
        host = GeneralPaymentTestSupport.host();
        item = GeneralPaymentTestSupport.item(session.getIGGId(), 101);
    }

    @After
    public void tearDown() {
        GeneralPaymentTestSupport.finish();
        // The paid flag is static, so leaving it set would turn every later Alipay payment into a
        // paid one.
        PayTask.paid = false;
    }

    @Test
    public void cashierDeskShowsTheItemAndAnUnpaidAlipayEndsFailed() throws Exception {
        GeneralPaymentTestSupport.installAlipay();
        // Item 102 is used here; the desk shows its price as 30.0 and the server records it as 30.
        GPCCashierDeskActivity desk = GeneralPaymentTestSupport.cashierDesk(host,
                GeneralPaymentTestSupport.item(session.getIGGId(), 102), null);
        assertEquals("30.0", ((TextView) desk.findViewById(R.id.tv_price)).getText().toString());

        desk.findViewById(R.id.tv_select).performClick();

        TextView result = desk.findViewById(R.id.tv_pay_result);
        // The result view appears only after the order round trip, so its text is read once it has
        // become visible.
        GeneralPaymentTestSupport.await(() -> result.getVisibility() == View.VISIBLE);
        assertEquals("支付失败！", result.getText().toString());
        // the order the server placed, signed, went to Alipay
        assertEquals(1, PayTask.orders.size());
        // %22 and %3A are the URL-encoded quote and colon, so the pattern asks for an out_trade_no
        // of AP followed by digits inside the encoded order, and a sign of 64 lowercase hex digits
        // at the end.
        assertTrue(PayTask.orders.get(0).matches(".*out_trade_no%22%3A%22AP\\d+%22.*&sign=[0-9a-f]{64}"));
        // the server holds the order of the player for one of item 102 at its listed price
        assertEquals(1, PaymentEndpoints.appOrders().size());
        // Exactly one order exists, so the map's first value is the one this payment placed.
        JSONObject order = PaymentEndpoints.appOrders().values().iterator().next();
        assertEquals(session.getIGGId(), order.getString("u_id"));
        assertEquals(102, order.getInt("item_id"));
        assertEquals(1, order.getInt("quantity"));
        assertEquals(30, order.getDouble("price"), 0);

        // Closing after the failure ends the desk with -1 and a toast that contains the failure's
        // code.
        desk.findViewById(R.id.tv_close).performClick();
        assertEquals(-1, GeneralPaymentTestSupport.payResultCode(desk));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("129004"));
    }

    @Test
    public void alipayPaymentListenerHearsTheCancel() {
        AtomicReference<IGGException> prepared = new AtomicReference<>();
        GeneralPayment.getInstance().prepareAliPayment(host, prepared::set);
        GeneralPaymentTestSupport.Recorder listener = new GeneralPaymentTestSupport.Recorder();

        GeneralPayment.getInstance().getPreparedAliPayment().pay(item, null, null, listener);

        // A recorded call holds a label at index 0 and the payload at index 1; here the payload is
        // the failure.
        IGGException failure = (IGGException) listener.awaitCall()[1];
        assertEquals("120706", failure.getCode());
        assertEquals("6001", failure.getUnderlyingException().getCode());
    }

    @Test
    public void weChatPayAnswerComesBackByBroadcast() throws Exception {
        GeneralPaymentTestSupport.installWeChat();
        GPCCashierDeskActivity desk = GeneralPaymentTestSupport.cashierDesk(host, item, null);
        // The WeChat Pay icon is selected before confirming, otherwise the desk would pay by its
        // default channel.
        desk.findViewById(R.id.iv_wxpay_select).performClick();

        desk.findViewById(R.id.tv_select).performClick();

        GeneralPaymentTestSupport.await(() -> !WeChatStandIn.requests.isEmpty());
        PayReq request = (PayReq) WeChatStandIn.requests.get(0);
        assertTrue(request.prepayId.startsWith("WX"));
        assertEquals(GeneralPaymentTestSupport.weChatAppId(), request.appId);
        // The prepay id is also the key of the server's order map, which ties the WeChat request
        // to the order placed for this player.
        JSONObject order = PaymentEndpoints.appOrders().get(request.prepayId);
        assertEquals(session.getIGGId(), order.getString("u_id"));
        assertEquals(101, order.getInt("item_id"));
        // WeChat opens the app's pay entry, which broadcasts the answer to the cashier desk
        Intent entry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), entry.getComponent().getClassName());
        WXPayEntryActivity entryActivity = Robolectric.buildActivity(WXPayEntryActivity.class, entry).setup().get();
        assertTrue(entryActivity.isFinishing());

        TextView result = desk.findViewById(R.id.tv_pay_result);
        // The unpaid WeChat answer ends the desk as an unpaid Alipay one does: the failure text,
        // then -1 on close.
        GeneralPaymentTestSupport.await(() -> result.getVisibility() == View.VISIBLE);
        assertEquals("支付失败！", result.getText().toString());
        desk.findViewById(R.id.tv_close).performClick();
        assertEquals(-1, GeneralPaymentTestSupport.payResultCode(desk));
    }

    @Test
    public void complianceReviewPaysByMockPayment() {
        // A compliance review configuration with a wallet id makes the desk open a mock payment
        // dialog in place of a real channel.
        IGGConfigurationManager.sharedInstance().configuration()
                .setComplianceReviewConfiguration(new ComplianceReviewConfiguration("wallet-7"));
        GPCCashierDeskActivity desk = GeneralPaymentTestSupport.cashierDesk(host, item, null);

        desk.findViewById(R.id.tv_select).performClick();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("60 Gems", ((TextView) dialog.findViewById(R.id.tv_product_name)).getText().toString());
        // Confirming the dialog finishes the desk with result 1, unlike the -1 a failure gives,
        // and sends an approval to the server.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GeneralPaymentTestSupport.await(desk::isFinishing);
        assertEquals(1, GeneralPaymentTestSupport.payResultCode(desk));
        @SuppressWarnings("unchecked")
        Map<String, List<Map<String, String>>> approvals =
                (Map<String, List<Map<String, String>>>) GameServer.state().get("payment.approvals");
        // Approvals are kept as a list per wallet id; the first entry for wallet-7 is this
        // payment's, with the item id stored as a string.
        Map<String, String> told = approvals.get("wallet-7").get(0);
        assertEquals(session.getIGGId(), told.get("u_id"));
        assertEquals("101", told.get("item_id"));
        assertEquals("CNY", told.get("currency"));
    }

    @Test
    public void qrPayIsPolledUntilPaid() {
        GeneralPayment.getInstance().prepareAliPayment(host, e -> { });
        AtomicReference<GPCGeneralPaymentQRCode> paid = new AtomicReference<>();

        // The two references receive the observation task and, once the server reports it paid,
        // the QR code.
        GPCGeneralPaymentQRCode qrCode = GeneralPaymentTestSupport.qrPay(GeneralPayment.getInstance().getPreparedAliPayment(),
                item, new AtomicReference<>(), paid);
        // The QR data ends with the channel and the code's serial number, and the image written to
        // its path must be non-empty.
        assertTrue(qrCode.getData().endsWith("/qr/alipay/" + qrCode.getSn()));
        assertTrue(new File(qrCode.getPath()).length() > 0);
        GeneralPaymentEndpoints.QRCode order = GeneralPaymentEndpoints.qrCodes().get(qrCode.getSn());
        // Two polls while unpaid show that the observation repeats, and the paid reference stays
        // empty meanwhile.
        GeneralPaymentTestSupport.await(() -> order.polls() >= 2);
        assertEquals(null, paid.get());

        // Marking the order paid on the server lets a later poll see it, and a QR code equal to
        // the one issued comes back.
        GeneralPaymentEndpoints.pay(qrCode.getSn());
        assertEquals(qrCode, GeneralPaymentTestSupport.await(paid));
    }

    @Test
    public void quickSDKPaymentEndsCancelled() throws Exception {
        // init runs before the payment is built, as in every QuickSDK payment test here.
        GPCQuickSDKPayment.init();
        GeneralPaymentTestSupport.Recorder listener = new GeneralPaymentTestSupport.Recorder();

        new GPCQuickSDKPayment(host, session.getIGGId()).pay(new GameInfo(new GameRoleInfo()), item, null, null, listener);

        assertEquals("129105", ((IGGException) listener.awaitCall()[1]).getCode());
        JSONObject extras = new JSONObject(Payment.orders.get(0).getExtrasParams());
        assertEquals(session.getIGGId(), extras.optString("u_id"));
        assertEquals("101", extras.optString("item_id"));
        // No notifier stays registered once the payment has ended.
        assertTrue(GPCQuickSDKPayment.notifiers.isEmpty());
    }

    @Test
    public void quickSDKCardsLoaderListsTheItems() {
        AtomicReference<BasePaymentCardsLoader.Result> loaded = new AtomicReference<>();

        // The loader answers through a callback; only the result is kept.
        new GPCQuickSDKPaymentCardsLoader(session.getIGGId()).loadItems((error, result) -> loaded.set(result));

        assertEquals(3, GeneralPaymentTestSupport.await(loaded).getIGGGameItems().size());
    }

    /**
     * Events may be recorded in either of two streams, so a text counts as logged if any record in
     * either stream contains it.
     */
    private static boolean logged(String text) {
        return EventEndpoints.records(EventEndpoints.SDK_STREAM).stream().anyMatch(p -> p.toString().contains(text))
                || EventEndpoints.records("sdk-default").stream().anyMatch(p -> p.toString().contains(text));
    }

    @Test
    public void purchaseEventsAreLogged() {
        // an unchanged number of purchases (none) is not logged
        PurchaseQueryEventLogger.logQueryPurchasesResult(IGGSDKConstant.PaymentType.SAMSUNG,
                Collections.<IGGPaymentClientPurchase>emptyList());
        // A Google Play event is recorded with the channel name in brackets and ### between the
        // parts.
        PurchaseQueryEventLogger.logPurchaseEvent("payment.purchase.query", IGGSDKConstant.PaymentType.GOOGLE_PLAY,
                null, "3 owned");

        GeneralPaymentTestSupport.await(() -> logged("[google_play]###3 owned###"));
        // The absence is checked after the await, once the later event is already on record.
        assertFalse(logged("purchase.query.result"));
    }

    @Test
    public void agreementSigningDataMovesToThePlayer() {
        AgreementSigningDataCacher cacher = new AgreementSigningDataCacher();

        // Data cached before a player is known is then bound to player 42.
        cacher.cacheAgreementSigningData("{\"signed\":true}");
        cacher.cacheAgreementSigningDataForUser("42");

        assertEquals("{\"signed\":true}", cacher.readAgreementSigningDataForUser("42"));
        // Binding moves the data: the unbound slot reads empty afterwards, while the settings
        // fallback still returns it.
        assertEquals("", cacher.readAgreementSigningData());
        assertEquals("{\"signed\":true}", cacher.readAgreementSigningDataForSettingsFallback());
    }

    @Test
    public void detectResultIsParsed() throws Exception {
        GPCUserGeneratedContentDetectResult result = new GPCUserGeneratedContentDetectResult();

        // The details array holds an object and the number 7; the parsed list has one entry, so
        // the non-object entry is dropped, and the reason is read from the key extras.reason.
        result.setup(new JSONObject("{\"suggestion\":\"BLOCK\",\"details\":[{\"scene\":\"chat\",\"label\":\"abuse\","
                + "\"rate\":0.93,\"suggestion\":\"block\",\"extras.reason\":\"insult\"},7]}"));

        // The upper-case BLOCK still maps to Block.
        assertEquals(GPCUserGeneratedContentDetectSuggestion.Block, result.getSuggestion());
        assertEquals(1, result.getDetails().size());
        assertEquals("insult", result.getDetails().get(0).reason);
        assertEquals(0.93, result.getDetails().get(0).rate, 0);
        // Parsing again into the same object with an unknown suggestion gives Pass and keeps no
        // details from the first parse.
        result.setup(new JSONObject("{\"suggestion\":\"maybe\"}"));
        assertEquals(GPCUserGeneratedContentDetectSuggestion.Pass, result.getSuggestion());
        assertTrue(result.getDetails().isEmpty());
    }

    @Test
    public void alipayHelpPaymentEndsInErrorUnpaidAndInSuccessPaid() {
        assertEquals("error", alipayHelpPay());
        // The price is passed as the string 6.00 and appears URL-encoded in the order sent to
        // Alipay.
        assertTrue(PayTask.orders.get(0).contains("total_amount%22%3A%226.00%22"));

        PayTask.paid = true;
        assertEquals("success 9000", alipayHelpPay());
    }

    private String alipayHelpPay() {
        // Each listener method writes its own string, and the helper returns whichever one
        // arrives.
        AtomicReference<String> outcome = new AtomicReference<>();

        new AlipayHelp(host, session.getIGGId()).pay("101", "60 Gems", "gems", "6.00", session.getIGGId(),
                new AlipayHelp.PayListener() {
                    @Override
                    public void onSuccess(PayResult payResult) {
                        outcome.set("success " + payResult.getResultStatus());
                    }

                    @Override
                    public void onError() {
                        outcome.set("error");
                    }

                    @Override
                    public void onWaitResult() {
                        outcome.set("wait");
                    }
                });

        return GeneralPaymentTestSupport.await(outcome);
    }
}
