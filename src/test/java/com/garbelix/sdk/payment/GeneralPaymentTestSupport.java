package com.garbelix.sdk.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alipay.sdk.app.PayTask;
import com.garbelix.sdk.payment.general_iap.GPCCashierDesk;
import com.garbelix.sdk.payment.general_iap.GPCCashierDeskActivity;
import com.garbelix.sdk.payment.general_iap.GPCGeneralPayResultListener;
import com.garbelix.sdk.payment.general_iap.GPCGeneralPayment;
import com.garbelix.sdk.payment.general_iap.GPCQRCodePaymentListener;
import com.garbelix.sdk.payment.general_iap.GPCQRCodePaymentObservationTask;
import com.garbelix.sdk.payment.general_iap.bean.GPCGeneralPaymentQRCode;
import com.quicksdk.Payment;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionRuleImposedOn;
import com.syvitia.sdk.payment.service.bean.PaymentItemsData;
import com.syvitia.sdk.utils.factory.PaymentFactory;
import com.tencent.mm.opensdk.openapi.WeChatStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.GameServer;
import server.PaymentEndpoints;

/**
 * The SDK started against the server stand-in with a player logged in (web SSO tokens work), the
 * payment state and the Alipay, WeChat and QuickSDK stand-ins reset to unpaid, and QR payments
 * polling without a pause and giving up after 200 ms (finish() puts the shipped timings back).
 */
public final class GeneralPaymentTestSupport {

    private GeneralPaymentTestSupport() {
    }

    public static IGGSession start() throws Exception {
        AccountTestSupport.startSdk();
        GameServer.state().keySet().removeIf(key -> key.startsWith("payment."));
        PayTask.paid = false;
        PayTask.orders.clear();
        WeChatStandIn.paid = false;
        WeChatStandIn.requests.clear();
        Payment.paid = false;
        Payment.orders.clear();
        IGGSession session = (IGGSession) AccountTestSupport.quickLogin(new IGGLogin())[1];
        GPCGeneralPayment.DEFAULT_SLEEPING_TIME = 0;
        GPCGeneralPayment.DEFAULT_WAITING_TIMEOUT = 200;
        return session;
    }

    public static void finish() {
        GPCGeneralPayment.DEFAULT_SLEEPING_TIME = 5000;
        GPCGeneralPayment.DEFAULT_WAITING_TIMEOUT = 20 * 1000;
    }

    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * An item the payment server lists for the player (101: 6 RMB, 102: 30 RMB, 103: 98 RMB).
     */
    public static IGGGameItem item(String iggId, int id) {
        final AtomicReference<PaymentItemsData> data = new AtomicReference<>();
        PaymentFactory.getPaymentService().loadItemsAndUserLimit(iggId, "alipay", null, true,
                (IGGException exception, PaymentItemsData items) -> data.set(items));
        for (IGGGameItem item : AccountTestSupport.await(data).getItems()) {
            if (item.getId() == id) {
                return item;
            }
        }
        throw new AssertionError("no item " + id);
    }

    /**
     * The cashier desk a checkout of the item opened (its intent, from the host's started activities).
     */
    public static GPCCashierDeskActivity cashierDesk(Activity host, IGGGameItem item, IGGPurchaseRestriction restriction) {
        AtomicReference<IGGException> prepared = new AtomicReference<>();
        GeneralPayment.getInstance().prepareCashierDesk(weChatAppId(), prepared::set);
        assertTrue(prepared.get().isNone());
        GeneralPayment.getInstance().getPreparedCashierDesk().checkout(host, item, restriction, new IGGPaymentPayload("char-1", 7));
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(GPCCashierDeskActivity.class, intent).setup().get();
    }

    /**
     * The game's WeChat app id, as the payment server's settings hold it.
     */
    public static String weChatAppId() {
        return PaymentEndpoints.weChatPay(IGGConfigurationManager.sharedInstance().configuration().getGameId()).optString("app_id");
    }

    /**
     * Pays the item by a QR code of the payment; returns the code once it is generated, and sets
     * task to its observation and paid to the code once it is paid.
     */
    public static GPCGeneralPaymentQRCode qrPay(GPCGeneralPayment payment, IGGGameItem item,
                                                AtomicReference<GPCQRCodePaymentObservationTask> task,
                                                AtomicReference<GPCGeneralPaymentQRCode> paid) {
        AtomicReference<GPCGeneralPaymentQRCode> generated = new AtomicReference<>();
        payment.payWithQRCode(item, null, null, new GPCQRCodePaymentListener() {
            @Override
            public void onQRCodeGenerationFailed(IGGException exception) {
            }

            @Override
            public void onQRCodeGenerated(GPCGeneralPaymentQRCode qrCode, GPCQRCodePaymentObservationTask observation) {
                task.set(observation);
                generated.set(qrCode);
            }

            @Override
            public void onSuccess(GPCGeneralPaymentQRCode qrCode) {
                paid.set(qrCode);
            }

            @Override
            public void onRestriction(IGGPurchaseRestrictionRuleImposedOn ruleImposedOn) {
            }
        });
        return await(generated);
    }

    /**
     * The pay_result_code the finished cashier desk gave back.
     */
    public static int payResultCode(GPCCashierDeskActivity desk) {
        assertTrue(desk.isFinishing());
        return shadowOf(desk).getResultIntent().getIntExtra(GPCCashierDesk.PAY_RESULT_CODE_KEY, 0);
    }

    public static void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WeChatStandIn.WECHAT_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /**
     * An app that opens alipays:// links, as the Alipay app does.
     */
    public static void installAlipay() throws PackageManager.NameNotFoundException {
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.alipay.mobile.AlipayLauncher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("alipays");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(alipay);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(alipay, filter);
    }

    /**
     * Runs the main looper until the condition holds (10 s at most).
     */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    public static <T> T await(AtomicReference<T> result) {
        return AccountTestSupport.await(result);
    }

    /**
     * Every call a pay result listener gets: {"success"}, {"failed", exception}, {"restriction", rule}.
     */
    public static final class Recorder implements GPCGeneralPayResultListener {
        final List<Object[]> calls = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess() {
            calls.add(new Object[]{"success"});
        }

        @Override
        public void onFailed(IGGException exception) {
            calls.add(new Object[]{"failed", exception});
        }

        @Override
        public void onRestriction(IGGPurchaseRestrictionRuleImposedOn ruleImposedOn) {
            calls.add(new Object[]{"restriction", ruleImposedOn});
        }

        public Object[] awaitCall() {
            await(() -> !calls.isEmpty());
            return calls.get(0);
        }
    }
}
