package com.garbelix.sdk.payment.general_iap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentChannel;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionRuleImposedOn;
import com.garbelix.sdk.payment.factory.GeneralPaymentFactory;
import com.garbelix.sdk.payment.general.wxpay.GPCWXPay;
import com.garbelix.sdk.payment.general_iap.service.GPCGeneralPayService;
import com.garbelix.sdk.payment.general_iap.service.PurchaseRestrictionProcessor;
import com.garbelix.sdk.payment.general_iap.service.WXPayServiceImpl;
import com.garbelix.util.LogUtils;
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
        try {
            activity.unregisterReceiver(payResultReceiver);
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "", e);
        }
    }

    public interface OnRestrictionProccess{
        void onComplete(boolean isRestriction);
    }

    public BroadcastReceiver payResultReceiver = new PayResultReceiver();
    public GPCWXPayment(Activity activity) {
        super(activity);
        IntentFilter filter = new IntentFilter("pay.result.send");
        registerPayResultReceiver(filter);

    }
    public GPCWXPayment(Activity activity, GPCSSOTokenCompatProxy ssoTokenCompatProxy) {
        super(activity,ssoTokenCompatProxy);
        IntentFilter filter = new IntentFilter("pay.result.send");
        registerPayResultReceiver(filter);
    }

    private void registerPayResultReceiver(IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.activity.registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.activity.registerReceiver(payResultReceiver, filter);
        }
    }
    public GPCGeneralPayResultListener resultListener;

    public void pay(final GPCGameItem gameItem, final String payMethod, final GPCPurchaseRestriction restriction, final GPCPaymentPayload payload, final GPCGeneralPayResultListener listener) {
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

    public void restrictionProccess(final GPCGameItem gameItem, final GPCPurchaseRestriction restriction, final GPCRestrictionListener listener, final OnRestrictionProccess callback) {

        ssoTokenCompatProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
            @Override
            public void onComplete(GPCException exception, String ssoToken) {
                if(exception.isOccurred()){
                    LogUtils.e(LOG_TAG, "request ssotoken error.");
                    listener.onFailed(GPCException.exception("120808", null, null, exception));
                    callback.onComplete(true);
                    return;
                }
                
                String  payMethod = GPCPaymentChannel.WeChat.getType();
                if(GPCConfigurationManager.sharedInstance().configuration().inComplianceReview()){
                    payMethod = GPCPaymentChannel.Approval.getType();
                }
                
                PurchaseRestrictionProcessor purchaseRestrictionProcessor =  GeneralPaymentFactory.getPurchaseRestrictionProcessor(payMethod, gameItem, restriction);
                purchaseRestrictionProcessor.process(ssoToken, currency, new PurchaseRestrictionProcessor.PaymentPurchaseRestrictionProcessResultListener() {
                    @Override
                    public void onFinished(GPCException exception, GPCPurchaseRestrictionRuleImposedOn limited) {
                        if(exception.isOccurred()){
                            LogUtils.e(LOG_TAG, "request Anti Addiction error.");
                            listener.onFailed(GPCException.exception("120808", null, null, exception));
                            //If Anti Addiction error, we reject this action.
                            callback.onComplete(true);
                            return;

                        }
                        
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
    public void checkPurchaseRestriction(final GPCGameItem gameItem, final GPCPurchaseRestriction restriction, final GPCPaymentPayload paymentPayload, final QRCodeListener paymentListener) {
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

    public void payByWeChat(GPCGameItem currentItem, String wxAppId, GPCPaymentPayload paymentPayload,final GPCGeneralPayResultListener listener) {
        if (GPCConfigurationManager.sharedInstance().configuration().inComplianceReview()) {
            LogUtils.e(LOG_TAG, "合规性审查中，进行模拟支付");
            showMockPaymentDialog(currentItem, paymentPayload, listener);
            return;
        }
        resultListener = listener;
        GPCWXPay payer = new GPCWXPay(activity,GPCSessionManager.sharedInstance().currentSession().getUserId(),wxAppId);
        payer.pay(currentItem, paymentPayload, new GPCPayResultListener() {
            @Override
            public void onPayFinish(GPCException e, GPCPayResult result) {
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
            Bundle bundle = intent.getBundleExtra("pay_result");

            BaseResp resp = new GPCWXPay.WXPayResp();
            resp.fromBundle(bundle);

            LogUtils.d(LOG_TAG, "errCode:" + resp.errCode + ",errStr:" + resp.errStr + ",transaction:" + resp.transaction + ",openId:" + resp.openId);

            GPCGeneralPayResultListener listener = resultListener;
            if (null != listener) {
                if (resp.errCode == 0){
                    listener.onSuccess();
                }else {
                    GPCException exception = GPCException.exception(String.valueOf(resp.errCode));
                    listener.onFailed(GPCException.exception("120806", "20").underlyingException(exception));
                }
            }
        }
    }


}
