package com.garbelix.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garbelix.sdk.generalpayment.R;
import com.garbelix.sdk.payment.general_iap.GPCCashierDeskActivity;
import com.garbelix.sdk.payment.general_iap.GPCQRCodePaymentObservationTask;
import com.garbelix.sdk.payment.general_iap.GPCWXPayment;
import com.garbelix.sdk.payment.general_iap.bean.GPCGeneralPaymentQRCode;
import com.garbelix.sdk.payment.quicksdk.GPCQuickSDKPayment;
import com.garbelix.sdk.payment.quicksdk.bean.GameInfo;
import com.quicksdk.Payment;
import com.quicksdk.entity.GameRoleInfo;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.bean.ComplianceReviewConfiguration;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionRuleImposedOn;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionRuleType;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionText;
import com.syvitia.sdk.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WeChatStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import server.GeneralPaymentEndpoints;
import server.PaymentEndpoints;


/**
 * The purchase restriction rules (through the web SSO token and the server's anti-addiction check),
 * the payment outcomes, and the QR polling rules.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralPaymentRulesTest {

    private IGGSession session;
    private Activity host;
    private IGGGameItem item;

    @Before
    public void setUp() throws Exception {
        session = GeneralPaymentTestSupport.start();
        host = GeneralPaymentTestSupport.host();
        item = GeneralPaymentTestSupport.item(session.getIGGId(), 101); // 6 RMB
    }

    @After
    public void tearDown() {
        GeneralPaymentTestSupport.finish();
        PayTask.paid = false;
        WeChatStandIn.paid = false;
        Payment.paid = false;
    }

    /**
     * Builds single, daily and monthly limits plus the text shown when one is hit; as the rule
     * test shows, 0 imposes no limit and -1 forbids buying.
     */
    private static IGGPurchaseRestriction restriction(double single, double daily, double monthly) {
        IGGPurchaseRestriction restriction = new IGGPurchaseRestriction();
        restriction.setSingle(single);
        restriction.setDaily(daily);
        restriction.setMonthly(monthly);
        restriction.setText(new IGGPurchaseRestrictionText("limit reached"));
        return restriction;
    }

    private Object[] alipay(IGGPurchaseRestriction restriction) {
        GeneralPayment.getInstance().prepareAliPayment(host, e -> { });
        GeneralPaymentTestSupport.Recorder listener = new GeneralPaymentTestSupport.Recorder();
        GeneralPayment.getInstance().getPreparedAliPayment().pay(item, restriction, null, listener);
        return listener.awaitCall();
    }

    private static IGGPurchaseRestrictionRuleImposedOn rule(Object[] call) {
        // A restriction hit reports the label restriction with the imposed rule as payload.
        assertEquals("restriction", call[0]);
        return (IGGPurchaseRestrictionRuleImposedOn) call[1];
    }

    @Test
    public void restrictionRulesComeFirstInTheirOrder() {
        // A monthly limit of -1 forbids any purchase.
        assertEquals(IGGPurchaseRestrictionRuleType.NOT_ALLOWED, rule(alipay(restriction(0, 0, -1))).getRuleType());
        // Single 5 is below the price 6, so SINGLE is imposed with quota 5, though monthly 100
        // would allow it.
        IGGPurchaseRestrictionRuleImposedOn single = rule(alipay(restriction(5, 0, 100)));
        assertEquals(IGGPurchaseRestrictionRuleType.SINGLE, single.getRuleType());
        assertEquals(5, single.getQuota(), 0);
        // Daily 5 and monthly 3 are both below 6, yet MONTH is reported with 3 remaining, so the
        // monthly rule is checked before the daily one.
        IGGPurchaseRestrictionRuleImposedOn monthly = rule(alipay(restriction(0, 5, 3)));
        assertEquals(IGGPurchaseRestrictionRuleType.MONTH, monthly.getRuleType());
        assertEquals(3, monthly.getRemainingQuota(), 0);
        // With the month at 100, daily 5 is the limit that 6 exceeds.
        IGGPurchaseRestrictionRuleImposedOn daily = rule(alipay(restriction(0, 5, 100)));
        assertEquals(IGGPurchaseRestrictionRuleType.DAILY, daily.getRuleType());
        assertEquals(5, daily.getQuota(), 0);
        // none of them reached: the order goes to Alipay
        assertTrue(PayTask.orders.isEmpty());
        // Limits of 10, 10 and 100 all cover 6, so the order goes through to Alipay and fails
        // there, as an unpaid one does.
        assertEquals("120706", ((IGGException) alipay(restriction(10, 10, 100))[1]).getCode());
        // All zeros impose nothing: this order also reaches Alipay, making two orders in all.
        assertEquals("120706", ((IGGException) alipay(restriction(0, 0, 0))[1]).getCode());
        assertEquals(2, PayTask.orders.size());
    }

    @Test
    public void aPaidQRCodeCountsInTheMonthsQuota() {
        // A QR payment of item 101, paid on the server, adds 6 to this month's use.
        GPCGeneralPaymentQRCode qrCode = GeneralPaymentTestSupport.qrPay(wxPayment(), item, new AtomicReference<>(), new AtomicReference<>());
        GeneralPaymentEndpoints.pay(qrCode.getSn());

        // Against a monthly limit of 10, 6 already used plus 6 for this purchase makes 12, which
        // is over the limit.
        IGGPurchaseRestrictionRuleImposedOn monthly = rule(alipay(restriction(0, 0, 10)));
        assertEquals(IGGPurchaseRestrictionRuleType.MONTH, monthly.getRuleType());
        assertEquals(6, monthly.getUsedQuote(), 0);
    }

    @Test
    public void withoutASessionTheRestrictionCheckFails() {
        // Destroying the session manager leaves no session, so the check fails before any order is
        // placed, even though monthly 100 would let 6 through.
        IGGSessionManager.sharedInstance().onDestroy();

        IGGException failure = (IGGException) alipay(restriction(0, 0, 100))[1];

        assertEquals("120704", failure.getCode());
        assertTrue(PayTask.orders.isEmpty());
    }

    @Test
    public void cashierDeskShowsTheRestrictionOverThePanel() {
        // Monthly -1 forbids the purchase, so pressing select shows the restriction box over the
        // panel instead of paying.
        GPCCashierDeskActivity desk = GeneralPaymentTestSupport.cashierDesk(host, item, restriction(0, 0, -1));

        desk.findViewById(R.id.tv_select).performClick();

        View box = desk.findViewById(R.id.rl_dialog_bg);
        GeneralPaymentTestSupport.await(() -> box.getVisibility() == View.VISIBLE);
        assertEquals("limit reached", ((TextView) desk.findViewById(R.id.tv_content)).getText().toString());
        // The OK button hides the box again as GONE.
        desk.findViewById(R.id.tv_ok).performClick();
        assertEquals(View.GONE, box.getVisibility());
    }

    @Test
    public void onlyAPaidAnswerIsASuccess() {
        PayTask.paid = true;
        assertEquals("success", alipay(null)[0]);

        WeChatStandIn.paid = true;
        GeneralPaymentTestSupport.installWeChat();
        GPCWXPayment payment = wxPayment();
        GeneralPaymentTestSupport.Recorder listener = new GeneralPaymentTestSupport.Recorder();
        payment.pay(item, GeneralPaymentTestSupport.weChatAppId(), null, null, listener);
        GeneralPaymentTestSupport.await(() -> !WeChatStandIn.requests.isEmpty());
        Robolectric.buildActivity(WXPayEntryActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertEquals("success", listener.awaitCall()[0]);

        Payment.paid = true;
        GPCQuickSDKPayment.init();
        GeneralPaymentTestSupport.Recorder quick = new GeneralPaymentTestSupport.Recorder();
        new GPCQuickSDKPayment(host, session.getIGGId()).pay(new GameInfo(new GameRoleInfo()), item, null, null, quick);
        assertEquals("success", quick.awaitCall()[0]);
    }

    @Test
    public void anUnknownItemGetsTheServersErrorAndNoOrder() {
        item.setId(999);

        assertEquals("120411", ((IGGException) alipay(null)[1]).getCode());
        GeneralPaymentTestSupport.installWeChat();
        GeneralPaymentTestSupport.Recorder listener = new GeneralPaymentTestSupport.Recorder();
        wxPayment().pay(item, GeneralPaymentTestSupport.weChatAppId(), null, null, listener);
        // WeChat reports a different code from Alipay for the same unknown item.
        assertEquals("120805", ((IGGException) listener.awaitCall()[1]).getCode());

        assertTrue(PaymentEndpoints.appOrders().isEmpty());
        assertTrue(PayTask.orders.isEmpty());
        assertTrue(WeChatStandIn.requests.isEmpty());
    }

    @Test
    public void withoutWeChatNoOrderIsPlaced() {
        // installWeChat is not called in this test, so the device has no WeChat.
        GPCCashierDeskActivity desk = GeneralPaymentTestSupport.cashierDesk(host, item, null);
        desk.findViewById(R.id.iv_wxpay_select).performClick();

        desk.findViewById(R.id.tv_select).performClick();
        // Idling the main looper runs its pending work before the toast is read.
        ShadowLooper.idleMainLooper();

        assertEquals("您的设备尚未安装微信，请安装完成后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(WeChatStandIn.requests.isEmpty());
        // The desk stays open after the toast.
        assertFalse(desk.isFinishing());
    }

    @Test
    public void aCancelledMockPaymentFails() {
        IGGConfigurationManager.sharedInstance().configuration()
                .setComplianceReviewConfiguration(new ComplianceReviewConfiguration("wallet-7"));
        GPCCashierDeskActivity desk = GeneralPaymentTestSupport.cashierDesk(host, item, null);
        desk.findViewById(R.id.tv_select).performClick();

        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the cancellation run through before the result code is read.
        ShadowLooper.idleMainLooper();

        // A cancelled mock payment ends like a failed channel: -1, and a toast that contains its
        // code.
        assertEquals(-1, GeneralPaymentTestSupport.payResultCode(desk));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("121104"));
    }

    private GPCWXPayment wxPayment() {
        // Any preparation error is dropped; the prepared WeChat payment is read right after.
        GeneralPayment.getInstance().prepareWXPayment(host, e -> { });
        return GeneralPayment.getInstance().getPreparedWXPayment();
    }

    @Test
    public void weChatQRCodeIsPolledAtWeChatUntilPaid() {
        AtomicReference<GPCGeneralPaymentQRCode> paid = new AtomicReference<>();
        GPCGeneralPaymentQRCode qrCode = GeneralPaymentTestSupport.qrPay(wxPayment(), item, new AtomicReference<>(), paid);
        GeneralPaymentEndpoints.QRCode order = GeneralPaymentEndpoints.qrCodes().get(qrCode.getSn());
        // The server records which channel each QR order belongs to.
        assertEquals("wechat", order.channel);
        // Three polls while unpaid, then payment on the server ends the observation with this
        // code.
        GeneralPaymentTestSupport.await(() -> order.polls() >= 3);

        GeneralPaymentEndpoints.pay(qrCode.getSn());

        assertEquals(qrCode, GeneralPaymentTestSupport.await(paid));
    }

    @Test
    public void aStoppedObservationPollsNoMore() throws Exception {
        GeneralPayment.getInstance().prepareAliPayment(host, e -> { });
        // qrPay hands the observation task out through this reference so that it can be stopped.
        AtomicReference<GPCQRCodePaymentObservationTask> task = new AtomicReference<>();
        AtomicReference<GPCGeneralPaymentQRCode> paid = new AtomicReference<>();
        GPCGeneralPaymentQRCode qrCode = GeneralPaymentTestSupport.qrPay(GeneralPayment.getInstance().getPreparedAliPayment(), item,
                task, paid);
        GeneralPaymentEndpoints.QRCode order = GeneralPaymentEndpoints.qrCodes().get(qrCode.getSn());
        // At least one poll shows the observation had started before it is stopped.
        GeneralPaymentTestSupport.await(() -> order.polls() >= 1);

        task.get().stop();
        // Any further poll would now see the order paid, so a null paid reference shows none
        // reported it.
        GeneralPaymentEndpoints.pay(qrCode.getSn());
        int polls = order.polls();
        // Ten rounds of 50 ms sleeps and main-looper runs give a still-running observation time to
        // poll.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertNull(paid.get());
        // One poll beyond the count read after stopping is tolerated; more would mean polling went
        // on.
        assertTrue(order.polls() <= polls + 1);
    }
}
