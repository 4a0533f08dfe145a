/*
 * WeChat payment entry point. Each constructor registers a broadcast receiver for the
 * pay.result.send action. pay and checkPurchaseRestriction first run an optional restriction
 * check, then start a WeChat payment or a QR code request. The check fetches a web SSO token,
 * picks the WeChat or Approval pay method and runs the factory's restriction processor; its
 * OnRestrictionProccess callback tells the caller whether to stop. WeChat results reach the
 * caller's listener through GPCWXPay's callback and through the receiver, which uses the listener
 * saved in resultListener; destroy unregisters the receiver.
 */
package com.garbelix.sdk.payment.general_iap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentChannel;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionRuleImposedOn;
import com.garbelix.sdk.payment.factory.GeneralPaymentFactory;
import com.garbelix.sdk.payment.general.wxpay.GPCWXPay;
import com.garbelix.sdk.payment.general_iap.service.GPCGeneralPayService;
import com.garbelix.sdk.payment.general_iap.service.PurchaseRestrictionProcessor;
import com.garbelix.sdk.payment.general_iap.service.WXPayServiceImpl;
import com.syvitia.util.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class GPCWXPayment extends GPCGeneralPayment {
    private static final String LOG_TAG = "GPCWXPayment";

    @Override
    public GPCGeneralPayService getGeneralPayService() {
        return new WXPayServiceImpl();
    }

    /**
     * Unregisters the pay result receiver.
     */
    public void destroy(){
        // unregisterReceiver throws if the receiver is not registered, so the catch lets destroy
        // run twice without crashing.
        try {
            activity.unregisterReceiver(payResultReceiver);
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "", e);
        }
    }

    /**
     * isRestriction true means the purchase must not go on; the listener has already been told
     * why.
     */
    public interface OnRestrictionProccess{
        void onComplete(boolean isRestriction);
    }

    /**
     * Field initializers run before the constructor bodies, so registerPayResultReceiver never
     * sees this field null.
     */
    public BroadcastReceiver payResultReceiver = new PayResultReceiver();
    public GPCWXPayment(Activity activity) {
        super(activity);
        IntentFilter filter = new IntentFilter("pay.result.send");
        registerPayResultReceiver(filter);

    }
    public GPCWXPayment(Activity activity, IGGSSOTokenCompatProxy ssoTokenCompatProxy) {
        super(activity,ssoTokenCompatProxy);
        IntentFilter filter = new IntentFilter("pay.result.send");
        registerPayResultReceiver(filter);
    }

    private void registerPayResultReceiver(IntentFilter filter) {
        // From API 33 the overload with RECEIVER_NOT_EXPORTED stops other apps from delivering to
        // this receiver; older versions only have the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.activity.registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.activity.registerReceiver(payResultReceiver, filter);
        }
    }
    /**
     * Set by payByWeChat and read by PayResultReceiver; it holds only the latest WeChat payment's
     * listener.
     */
    public GPCGeneralPayResultListener resultListener;

    /**
     * The listener is also passed where a GPCRestrictionListener is expected, so it must implement
     * both interfaces. When the check blocks, nothing more happens here.
     */
    public void pay(final IGGGameItem gameItem, final String payMethod, final IGGPurchaseRestriction restriction, final IGGPaymentPayload payload, final GPCGeneralPayResultListener listener) {
        if (restriction != null) {

            restrictionProccess(gameItem, restriction, listener, new OnRestrictionProccess() {
                @Override
                public void onComplete(boolean isRestriction) {
                    if (!isRestriction) {
                        payByWeChat(gameItem, payMethod, payload, listener);
                    }
                }
            });
        } else {
            payByWeChat(gameItem, payMethod, payload, listener);
        }
    }

    /**
     * Each outcome ends in one callback.onComplete call: true after listener.onFailed or
     * listener.onRestriction, and false only when no rule applies.
     */
    public void restrictionProccess(final IGGGameItem gameItem, final IGGPurchaseRestriction restriction, final GPCRestrictionListener listener, final OnRestrictionProccess callback) {

        ssoTokenCompatProxy.getSSOTokenForWeb(new IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener() {
            @Override
            public void onComplete(IGGException exception, String ssoToken) {
                if(exception.isOccurred()){
                    LogUtils.e(LOG_TAG, "request ssotoken error.");
                    // Both token errors and restriction errors are wrapped as code 120808 with the
                    // cause kept, and the purchase is blocked.
                    listener.onFailed(IGGException.exception("120808", null, null, exception));
                    callback.onComplete(true);
                    return;
                }
                
                String  payMethod = GPCPaymentChannel.WeChat.getType();
                // While the configuration is in compliance review, the check uses the Approval pay
                // method instead of WeChat.
                if(IGGConfigurationManager.sharedInstance().configuration().inComplianceReview()){
                    payMethod = GPCPaymentChannel.Approval.getType();
                }
                
                PurchaseRestrictionProcessor purchaseRestrictionProcessor =  GeneralPaymentFactory.getPurchaseRestrictionProcessor(payMethod, gameItem, restriction);
                // currency is not declared here and comes from the base class.
                purchaseRestrictionProcessor.process(ssoToken, currency, new PurchaseRestrictionProcessor.PaymentPurchaseRestrictionProcessResultListener() {
                    @Override
                    public void onFinished(IGGException exception, IGGPurchaseRestrictionRuleImposedOn limited) {
                        if(exception.isOccurred()){
                            LogUtils.e(LOG_TAG, "request Anti Addiction error.");
                            listener.onFailed(IGGException.exception("120808", null, null, exception));
                            //If Anti Addiction error, we reject this action.
                            callback.onComplete(true);
                            return;

                        }
                        
                        // A null result and a null rule type both count as unlimited. With
                        // GPCPurchaseRestrictionProcessor, a server reply with no flag set yields
                        // a null rule type, so the payment proceeds.
                        if(null != limited && null != limited.getRuleType()){
                            LogUtils.d(LOG_TAG, "limited:" + limited.getRuleType().name() + "," + limited.getUsedQuote());
                            listener.onRestriction(limited);
                            callback.onComplete(true);
                        }else {
                            LogUtils.d(LOG_TAG, "unlimited pay item");
                            callback.onComplete(false);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void checkPurchaseRestriction(final IGGGameItem gameItem, final IGGPurchaseRestriction restriction, final IGGPaymentPayload paymentPayload, final QRCodeListener paymentListener) {
        // Without a restriction the QR code is requested at once; otherwise it is requested only
        // after the check returns false.
        if (restriction == null) {
            requestQRPay(gameItem, paymentPayload, paymentListener);
            return;
        }
        restrictionProccess(gameItem, restriction, paymentListener, new OnRestrictionProccess() {
            @Override
            public void onComplete(boolean isRestriction) {
                if (!isRestriction) {
                    requestQRPay(gameItem, paymentPayload, paymentListener);
                }
            }
        });
    }

    public void payByWeChat(IGGGameItem currentItem, String wxAppId, IGGPaymentPayload paymentPayload,final GPCGeneralPayResultListener listener) {
        // In compliance review a mock payment dialog replaces WeChat, and resultListener is left
        // unchanged.
        if (IGGConfigurationManager.sharedInstance().configuration().inComplianceReview()) {
            LogUtils.e(LOG_TAG, "合规性审查中，进行模拟支付");
            showMockPaymentDialog(currentItem, paymentPayload, listener);
            return;
        }
        // Saved before paying so PayResultReceiver can route the broadcast result to this
        // listener.
        resultListener = listener;
        GPCWXPay payer = new GPCWXPay(activity,IGGSessionManager.sharedInstance().currentSession().getIGGId(),wxAppId);
        payer.pay(currentItem, paymentPayload, new GPCPayResultListener() {
            @Override
            public void onPayFinish(IGGException e, GPCPayResult result) {
                if (null != listener) {
                    if (e.isNone()) {
                        listener.onSuccess();
                    } else {
                        listener.onFailed(e);
                    }
                }
            }
        });
    }

    public class PayResultReceiver extends BroadcastReceiver {

        private PayResultReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // The WeChat response arrives as a bundle under pay_result and is rebuilt into a
            // BaseResp through fromBundle.
            Bundle bundle = intent.getBundleExtra("pay_result");

            BaseResp resp = new GPCWXPay.WXPayResp();
            resp.fromBundle(bundle);

            LogUtils.d(LOG_TAG, "errCode:" + resp.errCode + ",errStr:" + resp.errStr + ",transaction:" + resp.transaction + ",openId:" + resp.openId);

            // Copied to a local so the null check and the call use the same listener even if
            // resultListener changes meanwhile.
            GPCGeneralPayResultListener listener = resultListener;
            if (null != listener) {
                // errCode 0 is success. Any other value, say -2, becomes an underlying exception
                // with code "-2" inside an exception with code 120806 and second argument 20.
                if (resp.errCode == 0){
                    listener.onSuccess();
                }else {
                    IGGException exception = IGGException.exception(String.valueOf(resp.errCode));
                    listener.onFailed(IGGException.exception("120806", "20").underlyingException(exception));
                }
            }
        }
    }


}
