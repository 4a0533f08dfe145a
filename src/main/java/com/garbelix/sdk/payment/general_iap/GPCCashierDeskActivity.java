/*
 * Shows a cashier screen where the user picks Alipay or WeChat Pay for the static current item,
 * runs the purchase, and returns a result code to the caller through setResult. The select button
 * goes through checkRestrictionAndPay; when a purchase restriction is present, it first fetches an
 * SSO token and checks the rule through the SsoTokenCallback classes before startPay runs.
 * startPay either shows a mock dialog during compliance review or starts the chosen wallet. Its
 * listener moves the STATE field to PAY_SUCCESS or PAY_FAILED and stores the listener and
 * exception for the close button. WeChat results arrive by broadcast in PayResultReceiver and are
 * forwarded to the WeChat pay object's listener.
 */
package com.garbelix.sdk.payment.general_iap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenDefaultCompatProxy;
import com.syvitia.sdk.error.IGGException;
import com.garbelix.sdk.generalpayment.R;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionRuleImposedOn;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionRuleType;
import com.garbelix.sdk.payment.general.alipay.GPCAliPay;
import com.garbelix.sdk.payment.general.wxpay.GPCWXPay;
import com.garbelix.sdk.payment.general_iap.service.AliPayServiceImpl;
import com.garbelix.sdk.payment.general_iap.service.GPCGeneralPayService;
import com.garbelix.sdk.payment.general_iap.service.WXPayServiceImpl;
import com.garbelix.sdk.utils.common.OnStickyClickListener;
import com.syvitia.util.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class GPCCashierDeskActivity extends Activity implements View.OnClickListener, GPCGeneralPayResultListener {

    /**
     * Static, so it is shared with SsoTokenCallback; onResume reads it for the displayed price and
     * startPay passes it to the wallet or mock dialog.
     */
    public static IGGGameItem currentItem;

    public IGGPaymentPayload payload;

    /**
     * True for Alipay, false for WeChat; it picks the pay implementation, the pay service, the
     * paying-view text and the restriction channel.
     */
    public boolean isAlipaySelected;
    private static final String TAG = "CashierDesk";
    private RelativeLayout priceLayout;
    public RelativeLayout alipayLayout;
    private RelativeLayout paySelectLayout;
    public RelativeLayout wxpayLayout;
    /**
     * Stored by the pay listener in startPay and handed to resultListener.onFailed when the close
     * button is tapped after a failure.
     */
    private IGGException resultException;
    private TimeoutHandler timeoutHandler;
    /**
     * WAITING_FOR_PAY until startPay sets PAYING, then PAY_SUCCESS or PAY_FAILED from the pay
     * listener; the close button and the delayed paying view both branch on it.
     */
    private STATE state = STATE.WAITING_FOR_PAY;
    private TextView payResultText;
    private ImageView payResultIcon;

    public TextView priceText;
    private TextView titleText;
    public TextView selectButton;
    private TextView progressTipText;
    public ImageView cancelButton;
    private TextView closeButton;
    private RelativeLayout progressIconLayout;
    public ImageView progressIcon;
    public ImageView alipaySelectIcon;
    public ImageView wxpaySelectIcon;
    public RelativeLayout dialogBgLayout;
    public RelativeLayout maskLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout payContentLayout;
    public BroadcastReceiver payResultReceiver;

    /**
     * Set by the pay listener and used only by the close button. When the payment was started from
     * the select button, it is this activity.
     */
    private GPCGeneralPayResultListener resultListener;

    /**
     * Static and created in onCreate only when still null, so a proxy assigned before the activity
     * starts is kept.
     */
    public static IGGSSOTokenCompatProxy ssoTokenCompatProxy;
    public IGGPurchaseRestriction purchaseRestriction;
    public IGGCurrency.Currency currency = IGGCurrency.Currency.RMB;
    public String currencySymbol = "￥";
    public GPCGeneralPayment generalPayment;

    /**
     * When non-empty, onResume shows this text instead of the price read from the item.
     */
    public static String sPrice = "";
    /**
     * Replaced on each startPay that gets past compliance review; PayResultReceiver reads it to
     * reach the WeChat pay listener.
     */
    public GPCIPay payImpl;
    public String wxAppId;

    /**
     * Intent extra keys; the last three match the literal keys that onResume reads.
     */
    public static final String KEY_CURRENT_ITEM = "current_item";
    public static final String KEY_WX_APP_ID = "wx_app_id";
    public static final String KEY_PAYLOAD_ID = "payload_id";
    public static final String KEY_PURCHASE_RESTRICTION = "purchase_restriction";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gpc_a_gp_cashier_desk);
        priceLayout = findViewById(R.id.rl_price);
        paySelectLayout = findViewById(R.id.rl_pay_select);
        progressTipText = findViewById(R.id.rl_progress_tip);
        progressIconLayout = findViewById(R.id.rl_progress_icon);
        titleText = findViewById(R.id.tv_title);
        closeButton = findViewById(R.id.tv_close);
        priceText = findViewById(R.id.tv_price);
        cancelButton = findViewById(R.id.tv_cancel);
        selectButton = findViewById(R.id.tv_select);
        alipaySelectIcon = findViewById(R.id.iv_alipay_select);
        wxpaySelectIcon = findViewById(R.id.iv_wxpay_select);
        alipayLayout = findViewById(R.id.rl_alipay);
        wxpayLayout = findViewById(R.id.rl_wxpay);
        dialogBgLayout = findViewById(R.id.rl_dialog_bg);
        maskLayout = findViewById(R.id.rl_mask);
        titleLayout = findViewById(R.id.rl_title);
        payContentLayout = findViewById(R.id.rl_pay_content);
        payResultText = findViewById(R.id.tv_pay_result);
        payResultText.setVisibility(View.GONE);
        payResultIcon = findViewById(R.id.iv_pay_result);
        payResultIcon.setVisibility(View.GONE);

        alipaySelectIcon.setImageResource(R.drawable.gpc_a_gp_cashier_pay_select);
        wxpaySelectIcon.setImageResource(R.drawable.gpc_a_gp_cashier_pay_unselect);
        isAlipaySelected = true;
        alipaySelectIcon.setOnClickListener(this);
        wxpaySelectIcon.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Taps that OnStickyClickListener classes as fast go to the empty onFastClick and are
        // dropped; only single clicks reach onClick and can start a payment.
        selectButton.setOnClickListener(new OnStickyClickListener() {
            @Override
            public void onSingleClick() {
                LogUtils.d(TAG, "onSingleClick");
                GPCCashierDeskActivity.this.onClick(selectButton);
            }

            @Override
            public void onFastClick() {

            }
        });
        if (ssoTokenCompatProxy == null) {
            ssoTokenCompatProxy = new IGGSSOTokenDefaultCompatProxy();
        }
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        payResultReceiver = new PayResultReceiver();
        IntentFilter payResultFilter = new IntentFilter("pay.result.send");
        // From API 33 a runtime-registered receiver has to declare its export status;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, payResultFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, payResultFilter);
        }
        // getGeneralPayService checks isAlipaySelected each time it is called, so the service
        // follows the selection at that moment, not at creation.
        this.generalPayment = new GPCGeneralPayment(GPCCashierDeskActivity.this, currency, currencySymbol) {
            @Override
            public GPCGeneralPayService getGeneralPayService() {
                if (isAlipaySelected) {
                    return new AliPayServiceImpl();
                } else {
                    return new WXPayServiceImpl();
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Drops the receiver and any pending delayed paying-view message so neither runs
            // against a destroyed activity.
            unregisterReceiver(payResultReceiver);
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    @Override
    public void onFailed(IGGException e) {
        this.showPayFailed(e);
        // Failure finishes with result code -1, after the error code has been shown in a toast.
        this.payFinish(-1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes with code 2, the same code the cancel button uses.
            payFinish(2);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestriction(final IGGPurchaseRestrictionRuleImposedOn iap) {

        // NOT_ALLOWED shows the plain restricted text; every other rule type shows text built from
        // the used quote. This relies on purchaseRestriction being set, which it is when the
        // restriction path is taken.
        if (iap.getRuleType() == IGGPurchaseRestrictionRuleType.NOT_ALLOWED) {
            this.showMaskMessage(this.purchaseRestriction.getText().restrcied());
        } else if (iap.getRuleType() == IGGPurchaseRestrictionRuleType.SINGLE) {
            this.showMaskMessage(this.purchaseRestriction.getText().restrciedOf(iap.getUsedQuote()));
        } else if (iap.getRuleType() == IGGPurchaseRestrictionRuleType.MONTH) {
            this.showMaskMessage(purchaseRestriction.getText().restrciedOf(iap.getUsedQuote()));
        } else {
            this.showMaskMessage(purchaseRestriction.getText().restrciedOf(iap.getUsedQuote()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Extras are re-read on every resume, so the fields always reflect the activity's current
        // intent.
        this.wxAppId = intent.getStringExtra("wx_app_id");
        this.purchaseRestriction = (IGGPurchaseRestriction) intent.getSerializableExtra("purchase_restriction");
        this.payload = (IGGPaymentPayload) intent.getSerializableExtra("payload_id");
        String price;
        try {
            // A null item, missing pricing or no RMB price throws here, and the view then shows
            // "Unknown".
            price = "" + currentItem.getPricing().getStandardPrice("RMB").getAmount();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            price = "Unknown";
        }

        if (!TextUtils.isEmpty(sPrice)) {
            priceText.setText(sPrice);
        } else {
            priceText.setText("" + price);
        }
        // Coming back to the foreground while a payment is running restores the paying view
        // instead of the selection panel.
        if (state == STATE.PAYING) {
            showPayingView();
        }
    }

    @Override
    public void onSuccess() {
        this.showPurchaseSuccess();
        payFinish(1);
    }

    /**
     * The activity result is always RESULT_OK; the outcome is in pay_result_code: 1 success, -1
     * failure, 2 cancel or back, 3 close before any result.
     */
    public void payFinish(int code) {
        Intent i = new Intent();
        i.putExtra("pay_result_code", code);
        GPCCashierDeskActivity.this.setResult(RESULT_OK, i);
        GPCCashierDeskActivity.this.finish();
    }

    /**
     * Receives the "pay.result.send" broadcast and turns its "pay_result" bundle into a WeChat
     * response.
     */
    public class PayResultReceiver extends BroadcastReceiver {

        private PayResultReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getBundleExtra("pay_result");
            BaseResp response = new GPCWXPay.WXPayResp();
            response.fromBundle(bundle);
            LogUtils.i(TAG, "errCode:" + response.errCode + ",errStr:" + response.errStr + ",transaction:" + response.transaction + ",openId:" + response.openId);

            GPCIPay pay = GPCCashierDeskActivity.this.payImpl;
            // Only a WeChat pay object gets the result; if the current implementation is Alipay or
            // still null, the broadcast is only logged.
            if (pay != null && pay instanceof GPCWXPay) {

                LogUtils.i(TAG, "pay != null && pay instanceof GPCWXPay");
                GPCPayResultListener listener = ((GPCWXPay) GPCCashierDeskActivity.this.payImpl).getPayResultListener();
                if (listener != null) {

                    LogUtils.i(TAG, "listener != null");
                    // errCode 0 means success. Any other code, for example -2, becomes an
                    // exception with code "-2" wrapped under code 120806 with "20".
                    if (response.errCode == 0) {
                        listener.onPayFinish(IGGException.noneException(), null);
                    } else {
                        IGGException exception = IGGException.exception(response.errCode + "");
                        listener.onPayFinish(IGGException
                                .exception("120806", "20")
                                .underlyingException(exception), null);
                    }
                }
            }
        }
    }

    public void showPurchaseSuccess() {
        this.showToast("购买成功");
    }

    /**
     * Replaces the selection panel with a result icon and text, and shows the close button that
     * later reports the stored outcome.
     */
    private void showPayResultView(boolean ret) {
        hidePayPanel();
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);
        titleLayout.setVisibility(View.GONE);
        payContentLayout.setBackgroundResource(R.drawable.gpc_a_gp_cashier_pay_bg);
        if (ret) {
            payResultIcon.setImageResource(R.drawable.gpc_a_gp_cashier_pay_success);
            payResultText.setText("支付成功！");
            payResultText.setVisibility(View.VISIBLE);
            payResultIcon.setVisibility(View.VISIBLE);
        } else {
            payResultIcon.setImageResource(R.drawable.gpc_a_gp_cashier_pay_failed);
            payResultText.setText("支付失败！");
            payResultText.setVisibility(View.VISIBLE);
            payResultIcon.setVisibility(View.VISIBLE);
        }
    }

    private void showPayingView() {
        // The guard makes the delayed call harmless: if the wallet reports back within the 1000 ms
        // delay, state is already PAY_SUCCESS or PAY_FAILED and this returns.
        if (STATE.PAYING != state) {
            return;
        }
        hidePayPanel();
        ImageView progressIcon = findViewById(R.id.iv_progress_icon);
        if (isAlipaySelected) {
            this.titleText.setText("支付宝支付");
            this.progressTipText.setText("支付宝支付中...");
            progressIcon.setImageResource(R.drawable.gpc_a_gp_cashier_alip);
        } else {
            this.titleText.setText("微信支付");
            this.progressTipText.setText("微信支付中...");
            progressIcon.setImageResource(R.drawable.gpc_a_gp_cashier_wxp);
        }

        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);
        progressIconLayout.setVisibility(View.VISIBLE);
        progressTipText.setVisibility(View.VISIBLE);
    }

    private void hidePayPanel() {
        cancelButton.setVisibility(View.INVISIBLE);
        // Clearing the listener stops the hidden cancel button from finishing the activity once
        // payment or a result is shown.
        cancelButton.setOnClickListener(null);
        paySelectLayout.setVisibility(View.GONE);
        priceLayout.setVisibility(View.GONE);
        selectButton.setVisibility(View.GONE);
    }

    public void hideMaskView() {
        try {
            // Wraps hideProgressView so a view error is only logged and does not interrupt the pay
            // listener that calls it.
            hideProgressView();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    private void hideProgressView() {
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(this);
        progressIconLayout.setVisibility(View.GONE);
        progressTipText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Separate checks, each matching one view id; the two wallet icons toggle the selection
        // and swap their images.
        if (viewId == R.id.iv_wxpay_select) {
            alipaySelectIcon.setImageResource(R.drawable.gpc_a_gp_cashier_pay_unselect);
            wxpaySelectIcon.setImageResource(R.drawable.gpc_a_gp_cashier_pay_select);
            isAlipaySelected = false;
        }
        if (viewId == R.id.iv_alipay_select) {
            alipaySelectIcon.setImageResource(R.drawable.gpc_a_gp_cashier_pay_select);
            wxpaySelectIcon.setImageResource(R.drawable.gpc_a_gp_cashier_pay_unselect);
            isAlipaySelected = true;
        }
        if (viewId == R.id.tv_cancel) {
            payFinish(2);
        }
        // Close reports through the stored listener when a result exists; otherwise it finishes
        // with code 3.
        if (viewId == R.id.tv_close) {
            if (STATE.PAY_SUCCESS == state) {
                resultListener.onSuccess();
            } else if (STATE.PAY_FAILED == state) {
                resultListener.onFailed(this.resultException);
            } else {
                payFinish(3);
            }
        }
        if (viewId == R.id.tv_select) {
            this.checkRestrictionAndPay(this);
        }
    }

    /**
     * Shows the message dialog; its OK button only hides the dialog, so the user stays on the
     * cashier screen.
     */
    public void showMaskMessage(String message) {
        TextView text = findViewById(R.id.tv_content);
        TextView ok = findViewById(R.id.tv_ok);
        text.setText(message);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBgLayout.setVisibility(View.GONE);
            }
        });
        dialogBgLayout.setVisibility(View.VISIBLE);
    }

    public void showPayFailed(IGGException e) {
        this.showToast(String.format(Locale.US, "支付失败，错误码[%s]", e.getCode()));
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * With restriction data present, payment waits for the SSO token and the restriction check;
     * without it, payment starts at once.
     */
    public void checkRestrictionAndPay(final GPCGeneralPayResultListener listener) {
        if (this.purchaseRestriction != null) {
            ssoTokenCompatProxy.getSSOTokenForWeb(new GPCCashierDeskActivity$SsoTokenCallback(this, listener));
        } else {
            startPay(listener);
        }
    }

    public void startPay(final GPCGeneralPayResultListener listener) {
        // In compliance review no wallet is called; the mock dialog's outcome is passed straight
        // to the caller's listener.
        if (IGGConfigurationManager.sharedInstance().configuration().inComplianceReview()) {
            LogUtils.e(TAG, "合规性审查中，进行模拟支付");
            generalPayment.showMockPaymentDialog(currentItem, payload, new GPCGeneralPayResultListener() {
                @Override
                public void onFailed(IGGException e) {
                    listener.onFailed(e);
                }

                @Override
                public void onRestriction(IGGPurchaseRestrictionRuleImposedOn iap) {
                    listener.onRestriction(iap);
                }

                @Override
                public void onSuccess() {
                    listener.onSuccess();
                }
            });
            return;
        }
        if (this.isAlipaySelected) {
            // The wallet object is built first so isInstallApp can be checked; if the app is
            // missing, a toast is shown and state stays unchanged.
            this.payImpl = new GPCAliPay(this, IGGSessionManager.sharedInstance().currentSession().getIGGId());
            if (!this.payImpl.isInstallApp()) {
                this.showToast("您的设备尚未安装支付宝，请安装完成后再试");
                return;
            }
        } else {
            this.payImpl = new GPCWXPay(this, IGGSessionManager.sharedInstance().currentSession().getIGGId(), wxAppId);
            if (!this.payImpl.isInstallApp()) {
                this.showToast("您的设备尚未安装微信，请安装完成后再试");
                return;
            }
        }

        // Switch to the paying view after a short delay
        timeoutHandler = new TimeoutHandler(GPCCashierDeskActivity.this);
        // The runnable sends message -1 to the same handler one second later, and handleMessage
        // turns that into showPayingView.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeoutHandler.sendEmptyMessage(-1);
            }
        }, 1000L);
        // Set before pay so onResume and the delayed showPayingView both see PAYING while the
        // wallet is open.
        state = STATE.PAYING;
        this.payImpl.pay(currentItem, this.payload, new GPCPayResultListener() {
            @Override
            public void onPayFinish(IGGException exception, GPCPayResult payResult) {
                // Stores the outcome instead of reporting it; the caller's listener runs only when
                // the user taps close. A failure is wrapped under code 129004.
                hideMaskView();
                if (exception.isNone()) {
                    state = STATE.PAY_SUCCESS;
                    resultListener = listener;
                    resultException = exception;
                    showPayResultView(true);
                } else {
                    LogUtils.e(TAG, "third party pay error.");
                    exception.printReadableUniqueCode();
                    state = STATE.PAY_FAILED;
                    showPayResultView(false);
                    resultListener = listener;
                    resultException = IGGException.exception("129004", null, null, exception);
                }
            }
        });
    }

    /**
     * Payment phases used by the close button, onResume and showPayingView.
     */
    public enum STATE {
        WAITING_FOR_PAY,
        PAYING,
        PAY_SUCCESS,
        PAY_FAILED
    }

    public static class TimeoutHandler extends Handler {

        /**
         * Weak reference, so a queued message does not keep a finished activity alive; a cleared
         * reference makes handleMessage do nothing.
         */
        private final WeakReference<GPCCashierDeskActivity> activityRef;

        public TimeoutHandler(GPCCashierDeskActivity pActivity) {
            activityRef = new WeakReference<>(pActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (null != activityRef.get()) {
                    activityRef.get().showPayingView();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
    }

    /**
     * Static accessors that let other classes drive private views and fields; each setter returns
     * the value it assigned.
     */
    public static void refreshPayingView(GPCCashierDeskActivity pActivity) {
        pActivity.showPayingView();
    }

    public static TimeoutHandler getTimeoutHandler(GPCCashierDeskActivity activity) {
        return activity.timeoutHandler;
    }

    public static STATE setState(GPCCashierDeskActivity activity, STATE state) {
        activity.state = state;
        return state;
    }

    public static GPCGeneralPayResultListener setResultListener(GPCCashierDeskActivity activity, GPCGeneralPayResultListener listener) {
        activity.resultListener = listener;
        return listener;
    }

    public static IGGException setResultException(GPCCashierDeskActivity activity, IGGException exception) {
        activity.resultException = exception;
        return exception;
    }

    public static void applyPayResult(GPCCashierDeskActivity activity, boolean ret) {
        activity.showPayResultView(ret);
    }
}
