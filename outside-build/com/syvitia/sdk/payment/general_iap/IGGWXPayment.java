/*
 * Runs a WeChat Pay purchase for one item and reports the outcome to an
 * IGGGeneralPayResultListener as an integer code. The constructor registers a receiver for
 * "pay.result.send" on the given activity, and destroy removes it. pay optionally runs the
 * purchase restriction check, then payInternal stores the listener in a field and starts IGGWXPay.
 * Outcomes reach the listener through IGGWXPay's callback and through the broadcast, and each path
 * maps them to 1 or -1.
 */
package com.syvitia.sdk.payment.general_iap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseRestriction;
import com.syvitia.sdk.payment.general.wxpay.IGGWXPay;

public class IGGWXPayment {

    private static final String TAG = "IGGWXPayment";

    private Activity activity;
    /**
     * Set in payInternal so the broadcast receiver can report. It stays null, and broadcasts are
     * ignored, until a payment has started. Each new payment replaces it.
     */
    private IGGGeneralPayResultListener wxGeneralPayResultListener;

    private BroadcastReceiver receiver;

    /**
     * WXpay needs an additional broadcast receiver to process the results of the pay
     */
    public IGGWXPayment(Activity activity) {
        this.activity = activity;
        receiver = new WXPayResultBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("pay.result.send");
        // 注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a runtime receiver must declare whether it is exported.
            // RECEIVER_NOT_EXPORTED keeps it to broadcasts from this app.
            this.activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.activity.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * 支付方法
     */
    public void pay(final IGGGameItem currentItem, final String wxAppId, IGGPaymentPurchaseRestriction restriction, final IGGGeneralPayResultListener listener) {

        // With a restriction, a failed check reports -5 and any nonzero limitation reports -2.
        // Only a clear result starts the payment.
        if (restriction != null) {
            IGGPaymentPurchaseRestrictionProcessor processor =
                    new IGGPaymentPurchaseRestrictionProcessor(IGGSDK.sharedInstance().getGameId(), IGGAccountSession.currentSession.getIGGId(), currentItem.getId(), restriction);
            processor.process(new IGGPaymentPurchaseRestrictionProcessor.IGGPaymentPurchaseRestrictionProcessResultListener() {
                @Override
                public void onFinished(IGGException ex, int purchaseLimitation) {
                    if (ex.isOccurred()) {
                        listener.onFinish(-5);
                    } else if (purchaseLimitation != 0) {
                        listener.onFinish(-2);
                    } else {
                        payInternal(currentItem, wxAppId, listener);
                    }
                }
            });
        } else {
            payInternal(currentItem, wxAppId, listener);
        }
    }

    private void payInternal(final IGGGameItem currentItem, String wxAppId, final IGGGeneralPayResultListener listener) {
        wxGeneralPayResultListener = listener;
        // A new IGGWXPay is built per call from the current session's IGG ID and the WeChat app ID
        // given by the caller.
        IGGWXPay pay = new IGGWXPay(activity, IGGAccountSession.currentSession.getIGGId(), wxAppId);
        pay.pay(currentItem, new IGGPayResultListener() {
            @Override
            public void onPayFinish(IGGException ex, IGGPayResult result) {
                if (listener != null) {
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
        try {
            // An exception from unregistering, such as when the receiver was already removed, is
            // only printed.
            activity.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信广播类
     * 
     */
    private class WXPayResultBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's pay_result bundle is parsed into a WXPayResp. errCode 0 becomes 1,
            // and any other code becomes -1.
            Bundle bundle = intent.getBundleExtra("pay_result");
            IGGWXPay.WXPayResp resp = new IGGWXPay.WXPayResp();
            resp.fromBundle(bundle);
            Log.i(TAG, "errCode:" + resp.errCode + ",errStr:" + resp.errStr + ",transaction:" + resp.transaction + ",openId:" + resp.openId);
            if (wxGeneralPayResultListener != null) {
                // 微信支付成功
                if (resp.errCode == 0) {
                    wxGeneralPayResultListener.onFinish(1);
                } else {
                    wxGeneralPayResultListener.onFinish(-1);
                }
            }
        }
    }

}
