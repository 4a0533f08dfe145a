/*
 * Runs an Alipay purchase for one game item and reports the outcome to an
 * IGGGeneralPayResultListener as an integer code. When a purchase restriction is given, pay first
 * asks IGGPaymentPurchaseRestrictionProcessor for the current user's limit state. It reaches
 * payInternal only when no limit is set. Without a restriction it goes straight to payInternal,
 * which hands the item to IGGAliPay and turns its result into a code, shown with a short toast.
 */
package com.syvitia.sdk.payment.general_iap;

import android.app.Activity;
import android.widget.Toast;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseRestriction;
import com.syvitia.sdk.payment.general.alipay.IGGAliPay;

public class IGGAlipayPayment {

    private static final String TAG = "IGGAlipayPayment";

    private Activity activity;

    /**
     * The activity is passed to IGGAliPay and is also used as the toast context.
     */
    public IGGAlipayPayment(Activity activity) {
        this.activity = activity;
    }

    public void pay(final IGGGameItem currentItem, IGGPaymentPurchaseRestriction restriction,
                    final IGGGeneralPayResultListener listener) {
        if (restriction != null) {
            IGGPaymentPurchaseRestrictionProcessor processor =
                    new IGGPaymentPurchaseRestrictionProcessor(IGGSDK.sharedInstance().getGameId(), IGGAccountSession.currentSession.getIGGId(), currentItem.getId(), restriction);
            processor.process(new IGGPaymentPurchaseRestrictionProcessor.IGGPaymentPurchaseRestrictionProcessResultListener() {
                @Override
                public void onFinished(IGGException ex, int purchaseLimitation) {
                    // -5 means the limit check itself failed, and -2 means the check came back
                    // limited. Here only a positive limitation value blocks the purchase.
                    if (ex.isOccurred()) {
                        listener.onFinish(-5);
                    } else if (purchaseLimitation > 0) {
                        listener.onFinish(-2);
                    } else {
                        payInternal(currentItem, listener);
                    }

                }
            });
        } else {
            payInternal(currentItem, listener);
        }
    }

    /**
     * 发送支付信息到内部支付流程
     */
    private void payInternal(final IGGGameItem currentItem, final IGGGeneralPayResultListener listener) {
        // A new IGGAliPay is built on every call, using the session's IGG ID at that moment.
        IGGAliPay pay = new IGGAliPay(activity, IGGAccountSession.currentSession.getIGGId());
        pay.pay(currentItem, new IGGPayResultListener() {
            @Override
            public void onPayFinish(IGGException ex, IGGPayResult result) {
                if (listener != null) {
                    // The listener gets 1 on success and -1 on any error. Nothing is reported when
                    // no listener was given.
                    if (ex.isNone()) {
                        Toast.makeText(activity, "pay ok", Toast.LENGTH_SHORT).show();
                        listener.onFinish(1);
                    } else {
                        Toast.makeText(activity, "pay error", Toast.LENGTH_SHORT).show();
                        listener.onFinish(-1);
                    }
                }
            }
        });
    }

    /**
     * 销毁
     */
    public void destroy() {
    }

}
