/*
 * Runs Alipay payments for game items, both plain and Huabei, and checks restrictions before the
 * inherited QR payment flow. When a purchase restriction is given, restrictionProccess first
 * fetches a web SSO token, then asks a PurchaseRestrictionProcessor whether the item is limited,
 * and the purchase or QR request goes ahead only if it reports no limit. payInternal then either
 * shows a mock payment dialog while the configuration is in compliance review, or hands the item
 * to GPCAliPay and maps its single result callback to onSuccess or onFailed.
 */
package com.garbelix.sdk.payment.general_iap;

import android.app.Activity;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenDefaultCompatProxy;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentChannel;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionRuleImposedOn;
import com.garbelix.sdk.payment.factory.GeneralPaymentFactory;
import com.garbelix.sdk.payment.general.alipay.GPCAliPay;
import com.garbelix.sdk.payment.general_iap.service.AliPayServiceImpl;
import com.garbelix.sdk.payment.general_iap.service.GPCGeneralPayService;
import com.garbelix.sdk.payment.general_iap.service.PurchaseRestrictionProcessor;
import com.syvitia.util.LogUtils;

public class GPCAlipayPayment extends GPCGeneralPayment {

    private static final String LOG_TAG = "GPCAlipayPayment";


    /**
     * Uses the default SSO token proxy; the two-argument constructor lets a caller supply another.
     */
    public GPCAlipayPayment(Activity activity) {
        super(activity);
        super.ssoTokenCompatProxy = new IGGSSOTokenDefaultCompatProxy();
    }

    /**
     * Both entry points share doPay and differ only in the Huabei flag.
     */
    public void pay(final IGGGameItem currentItem, final IGGPurchaseRestriction purchaseRestriction, final IGGPaymentPayload payload,
                    final GPCGeneralPayResultListener payResultListener) {
        doPay(currentItem, purchaseRestriction, payload, false, payResultListener);
    }

    public void paywithHuabei(final IGGGameItem currentItem, final IGGPurchaseRestriction purchaseRestriction, final IGGPaymentPayload payload,
                              final GPCGeneralPayResultListener payResultListener) {
        doPay(currentItem, purchaseRestriction, payload, true, payResultListener);
    }


    /**
     * Calls onRestrictionProccess.onComplete once on every path: false only when the processor
     * finds no rule for the item, true after restrictionListener has received onFailed (token or
     * restriction error) or onRestriction. On true the caller must stop, since the listener has
     * already been told why.
     */
    public void restrictionProccess(final IGGGameItem currentItem, final IGGPurchaseRestriction purchaseRestriction,
                                    final GPCRestrictionListener restrictionListener, final OnRestrictionProccess onRestrictionProccess) {
        ssoTokenCompatProxy.getSSOTokenForWeb(new IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener() {
            public void onComplete(IGGException exception, final String ssoToken) {
                if (exception.isOccurred()) {
                    LogUtils.e(LOG_TAG, "request ssotoken error.");
                    // A token failure is wrapped in 120704 and ends the flow as limited.
                    restrictionListener.onFailed(IGGException.exception("120704", null, null, exception));
                    onRestrictionProccess.onComplete(true);
                } else {
                    String paychannel = GPCPaymentChannel.Alipay.getType();
                    // During compliance review the processor is chosen for the Approval channel
                    // instead of Alipay.
                    if (IGGConfigurationManager.sharedInstance().configuration().inComplianceReview()) {
                        paychannel = GPCPaymentChannel.Approval.getType();
                    }
                    final PurchaseRestrictionProcessor processer = GeneralPaymentFactory.getPurchaseRestrictionProcessor(paychannel, currentItem,
                        purchaseRestriction);
                    // The SSO token from the step above is passed together with the inherited
                    // currency field.
                    processer.process(ssoToken, currency, new PurchaseRestrictionProcessor.PaymentPurchaseRestrictionProcessResultListener() {
                        @Override
                        public void onFinished(IGGException purchaseRestrictionException, IGGPurchaseRestrictionRuleImposedOn purchaseRestrictionRuleImposedOn) {
                            if (purchaseRestrictionException.isOccurred()) {
                                LogUtils.e(LOG_TAG, "request Anti Addiction error.");
                                // A restriction-service error is wrapped in 120705.
                                restrictionListener.onFailed(IGGException.exception("120705", null, null, purchaseRestrictionException));
                                onRestrictionProccess.onComplete(true);
                            } else if (purchaseRestrictionRuleImposedOn == null || purchaseRestrictionRuleImposedOn.getRuleType() == null) {
                                LogUtils.d(LOG_TAG, "unlimited pay item");
                                onRestrictionProccess.onComplete(false);
                            } else {
                                // A rule applies: the listener receives it, with its used quota
                                // logged, and payment stops.
                                LogUtils.d(LOG_TAG, "limited:" + purchaseRestrictionRuleImposedOn.getRuleType().name() + "," + purchaseRestrictionRuleImposedOn.getUsedQuote());
                                restrictionListener.onRestriction(purchaseRestrictionRuleImposedOn);
                                onRestrictionProccess.onComplete(true);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * qrCodeListener also serves as the restriction listener, so restriction failures reach it;
     * the QR request runs only when no restriction was given or no limit is found.
     */
    @Override
    public void checkPurchaseRestriction(final IGGGameItem currentItem, final IGGPurchaseRestriction purchaseRestriction, final IGGPaymentPayload payload, final QRCodeListener qrCodeListener) {
        if (purchaseRestriction != null) {
            restrictionProccess(currentItem, purchaseRestriction, qrCodeListener, new OnRestrictionProccess() {
                @Override
                public void onComplete(boolean isLimit) {
                    if (!isLimit) {
                        requestQRPay(currentItem, payload, qrCodeListener);
                    }
                }
            });
        } else {
            requestQRPay(currentItem, payload, qrCodeListener);
        }
    }

    /**
     * Returns a new AliPayServiceImpl on each call.
     */
    @Override
    public GPCGeneralPayService getGeneralPayService() {
        return new AliPayServiceImpl();
    }


    public GPCAlipayPayment(Activity activity, IGGSSOTokenCompatProxy ssoTokenCompatProxy) {
        super(activity);
        super.ssoTokenCompatProxy = ssoTokenCompatProxy;
    }

    /**
     * With no restriction the payment starts at once; otherwise it waits for restrictionProccess
     * and is skipped when that reports a limit.
     */
    public void doPay(final IGGGameItem currentItem, final IGGPurchaseRestriction purchaseRestriction, final IGGPaymentPayload payload,
                      final boolean huabeiPay, final GPCGeneralPayResultListener payResultListener) {
        if (purchaseRestriction != null) {
            restrictionProccess(currentItem, purchaseRestriction, payResultListener, new OnRestrictionProccess() {
                @Override
                public void onComplete(boolean isAntiAddictionLimit) {
                    if (!isAntiAddictionLimit) {
                        payInternal(currentItem, payload, huabeiPay, payResultListener);
                    }
                }
            });
        } else {
            payInternal(currentItem, payload, huabeiPay, payResultListener);
        }
    }

    public void payInternal(IGGGameItem currentItem, IGGPaymentPayload payload, final boolean huabeiPay, final GPCGeneralPayResultListener listener){
        // In compliance review no real Alipay order is made; the mock dialog answers the listener
        // instead.
        if (IGGConfigurationManager.sharedInstance().configuration().inComplianceReview()) {
            LogUtils.e(LOG_TAG, "合规性审查中，进行模拟支付");
            showMockPaymentDialog(currentItem, payload, listener);
            return;
        }
        // A GPCAliPay is created for each payment with the current session's IGG id, so a current
        // session must exist.
        GPCAliPay aliPay = new GPCAliPay(activity, IGGSessionManager.sharedInstance().currentSession().getIGGId());
        if (huabeiPay) {
            aliPay.huabeiPay(currentItem, payload
                , new GPCPayResultListener() {
                    @Override
                    public void onPayFinish(IGGException exception,
                                            GPCPayResult payResult) {
                        // A null listener is allowed, and the result is then dropped; isNone
                        // separates success from any error.
                        if (listener != null) {
                            if (exception.isNone()) {
                                listener.onSuccess();
                            } else {
                                listener.onFailed(exception);
                            }
                        }
                    }
                });
        } else {
            aliPay.pay(currentItem, payload
                , new GPCPayResultListener() {
                    @Override
                    public void onPayFinish(IGGException exception,
                                            GPCPayResult payResult) {
                        if (listener != null) {
                            if (exception.isNone()) {
                                listener.onSuccess();
                            } else {
                                listener.onFailed(exception);
                            }
                        }
                    }
                });
        }

    }

    public void destroy(){

    }

    /**
     * isLimit true means the flow was stopped, either by an error or by a restriction rule.
     */
    public interface OnRestrictionProccess {
        void onComplete(boolean isLimit);
    }

}
