/*
 * Decides whether a restriction blocks buying one game item and reports the outcome through the
 * listener given to process. A monthly value of -1 or 0 is settled locally. Any other value sends
 * the SSO token, item id, pay method, restriction and currency name to the payment service's
 * antiAddiction call, then turns the returned flags into a rule-imposed-on object. The three
 * public fields are set by the constructor and read again inside the asynchronous callback.
 */
package com.garbelix.sdk.payment.general_iap;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGAntiAddictionResult;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionRuleImposedOn;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionRuleType;
import com.garbelix.sdk.payment.general_iap.service.PurchaseRestrictionProcessor;
import com.syvitia.sdk.payment.listener.IGGPaymentAntiAddictionResultListener;
import com.syvitia.sdk.utils.factory.PaymentFactory;
import com.syvitia.util.LogUtils;

public class GPCPurchaseRestrictionProcessor implements PurchaseRestrictionProcessor {
    private static final String LOG_TAG = "GPCPurchaseRestrictionP";
    public IGGPurchaseRestriction restriction;
    public IGGGameItem gameItem;
    public String payMethod;
    
    public GPCPurchaseRestrictionProcessor(String payMethod, IGGGameItem currentItem, IGGPurchaseRestriction restriction){
        this.payMethod = payMethod;
        gameItem = currentItem;
        this.restriction = restriction;
    }
    
    @Override
    public void process(String ssoToken, final IGGCurrency.Currency currency, final PaymentPurchaseRestrictionProcessResultListener listener) {
        
        // A monthly limit of -1 means purchasing is not allowed
        if(-1.0 == restriction.getMonthly()){
            LogUtils.i(LOG_TAG, "not allowed Restriction");
            IGGPurchaseRestrictionRuleImposedOn ruleImposedOn = new IGGPurchaseRestrictionRuleImposedOn();
            ruleImposedOn.setRuleType(IGGPurchaseRestrictionRuleType.NOT_ALLOWED);
            listener.onFinished(IGGException.noneException(), ruleImposedOn);
            return;
        }

        // A monthly limit of 0 means no limit
        if(0.0 == restriction.getMonthly()){
            LogUtils.i(LOG_TAG, "unlimited");
            // A null ruleImposedOn is the no-limit answer; GPCWXPayment also treats a non-null
            // object whose rule type is null the same way.
            listener.onFinished(IGGException.noneException(), null);
            return;
        }

        LogUtils.i(LOG_TAG, "payMethod:" + payMethod);
        // The currency goes to the service as its ISO 4217 display name, while the typed currency
        // is kept for the result object.
        PaymentFactory.getExPaymentService().antiAddiction(ssoToken, gameItem.getId(), payMethod, restriction, IGGCurrency.getISO4217DisplayName(currency), new IGGPaymentAntiAddictionResultListener() {
            @Override
            public void onComplete(IGGException exception, IGGAntiAddictionResult result) {
                if(exception.isOccurred()){
                    // On a service error the result is ignored and the caller gets the error with
                    // no rule.
                    listener.onFinished(exception, null);
                    return;
                }

                LogUtils.i(LOG_TAG, "itemId:" + gameItem.getId());
                IGGPurchaseRestrictionRuleImposedOn ruleImposedOn = new IGGPurchaseRestrictionRuleImposedOn();
                ruleImposedOn.setCurrency(currency);
                // The single check runs only when a non-zero single limit is configured. Its quota
                // is the single amount, but the used and remaining amounts come from the monthly
                // figures. Any exception inside, such as a missing restriction in the result, is
                // logged and the code falls through to the monthly check.
                if (0.0 != restriction.getSingle()){
                    try {
                        if (result.getRestriction().isSingle()) {
                            LogUtils.i(LOG_TAG, "Single Restriction");
                            ruleImposedOn.setRuleType(IGGPurchaseRestrictionRuleType.SINGLE);
                            ruleImposedOn.setUsedQuote(result.getUsedQuota().getMonthly());
                            ruleImposedOn.setRemainingQuota(result.getRemainingQuota().getMonthly());
                            ruleImposedOn.setQuota(restriction.getSingle());
                            listener.onFinished(IGGException.noneException(), ruleImposedOn);
                            return;
                        }
                    } catch (Exception e) {
                        LogUtils.e(LOG_TAG, "", e);
                    }
                }

                // Checks run in the order single, monthly, daily, and the first flag set wins, so
                // a result flagged both monthly and daily is reported as MONTH.
                if (result.getRestriction().isMonthly()) {
                    LogUtils.i(LOG_TAG, "Monthly Restriction");
                    ruleImposedOn.setQuota(restriction.getMonthly());
                    ruleImposedOn.setUsedQuote(result.getUsedQuota().getMonthly());
                    ruleImposedOn.setRemainingQuota(result.getRemainingQuota().getMonthly());
                    ruleImposedOn.setRuleType(IGGPurchaseRestrictionRuleType.MONTH);

                    listener.onFinished(IGGException.noneException(), ruleImposedOn);
                    return;
                }

                if (result.getRestriction().isDaily()) {
                    LogUtils.i(LOG_TAG, "Daily Restriction");
                    ruleImposedOn.setQuota(restriction.getDaily());
                    ruleImposedOn.setUsedQuote(result.getUsedQuota().getDaily());
                    ruleImposedOn.setRemainingQuota(result.getRemainingQuota().getDaily());
                    ruleImposedOn.setRuleType(IGGPurchaseRestrictionRuleType.DAILY);

                    listener.onFinished(IGGException.noneException(), ruleImposedOn);
                    return;
                }

                LogUtils.i(LOG_TAG, "Unlimit.");

                // With no flag set, the monthly figures are still filled in but the rule type is
                // null, which GPCWXPayment reads as unlimited.
                ruleImposedOn.setQuota(restriction.getMonthly());
                ruleImposedOn.setUsedQuote(result.getUsedQuota().getMonthly());
                ruleImposedOn.setRemainingQuota(result.getRemainingQuota().getMonthly());
                ruleImposedOn.setRuleType(null);
                listener.onFinished(IGGException.noneException(), ruleImposedOn);
            }
        });
    }
}
