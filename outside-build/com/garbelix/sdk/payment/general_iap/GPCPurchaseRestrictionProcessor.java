package com.garbelix.sdk.payment.general_iap;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCAntiAddictionResult;
import com.garbelix.sdk.payment.bean.GPCCurrency;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionRuleImposedOn;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionRuleType;
import com.garbelix.sdk.payment.general_iap.service.PurchaseRestrictionProcessor;
import com.garbelix.sdk.payment.listener.GPCPaymentAntiAddictionResultListener;
import com.garbelix.sdk.utils.factory.PaymentFactory;
import com.garbelix.util.LogUtils;

public class GPCPurchaseRestrictionProcessor implements PurchaseRestrictionProcessor {
    private static final String LOG_TAG = "GPCPurchaseRestrictionP";
    public GPCPurchaseRestriction restriction;
    public GPCGameItem gameItem;
    public String payMethod;
    
    public GPCPurchaseRestrictionProcessor(String payMethod, GPCGameItem currentItem, GPCPurchaseRestriction restriction){
        this.payMethod = payMethod;
        gameItem = currentItem;
        this.restriction = restriction;
    }
    
    @Override
    public void process(String ssoToken, final GPCCurrency.Currency currency, final PaymentPurchaseRestrictionProcessResultListener listener) {
        
        // A monthly limit of -1 means purchasing is not allowed
        if(-1.0 == restriction.getMonthly()){
            LogUtils.i(LOG_TAG, "not allowed Restriction");
            GPCPurchaseRestrictionRuleImposedOn ruleImposedOn = new GPCPurchaseRestrictionRuleImposedOn();
            ruleImposedOn.setRuleType(GPCPurchaseRestrictionRuleType.NOT_ALLOWED);
            listener.onFinished(GPCException.noneException(), ruleImposedOn);
            return;
        }

        // A monthly limit of 0 means no limit
        if(0.0 == restriction.getMonthly()){
            LogUtils.i(LOG_TAG, "unlimited");
            listener.onFinished(GPCException.noneException(), null);
            return;
        }

        LogUtils.i(LOG_TAG, "payMethod:" + payMethod);
        PaymentFactory.getExPaymentService().antiAddiction(ssoToken, gameItem.getId(), payMethod, restriction, GPCCurrency.getISO4217DisplayName(currency), new GPCPaymentAntiAddictionResultListener() {
            @Override
            public void onComplete(GPCException exception, GPCAntiAddictionResult result) {
                if(exception.isOccurred()){
                    listener.onFinished(exception, null);
                    return;
                }

                LogUtils.i(LOG_TAG, "itemId:" + gameItem.getId());
                GPCPurchaseRestrictionRuleImposedOn ruleImposedOn = new GPCPurchaseRestrictionRuleImposedOn();
                ruleImposedOn.setCurrency(currency);
                if (0.0 != restriction.getSingle()){
                    try {
                        if (result.getRestriction().isSingle()) {
                            LogUtils.i(LOG_TAG, "Single Restriction");
                            ruleImposedOn.setRuleType(GPCPurchaseRestrictionRuleType.SINGLE);
                            ruleImposedOn.setUsedQuote(result.getUsedQuota().getMonthly());
                            ruleImposedOn.setRemainingQuota(result.getRemainingQuota().getMonthly());
                            ruleImposedOn.setQuota(restriction.getSingle());
                            listener.onFinished(GPCException.noneException(), ruleImposedOn);
                            return;
                        }
                    } catch (Exception e) {
                        LogUtils.e(LOG_TAG, "", e);
                    }
                }

                if (result.getRestriction().isMonthly()) {
                    LogUtils.i(LOG_TAG, "Monthly Restriction");
                    ruleImposedOn.setQuota(restriction.getMonthly());
                    ruleImposedOn.setUsedQuote(result.getUsedQuota().getMonthly());
                    ruleImposedOn.setRemainingQuota(result.getRemainingQuota().getMonthly());
                    ruleImposedOn.setRuleType(GPCPurchaseRestrictionRuleType.MONTH);

                    listener.onFinished(GPCException.noneException(), ruleImposedOn);
                    return;
                }

                if (result.getRestriction().isDaily()) {
                    LogUtils.i(LOG_TAG, "Daily Restriction");
                    ruleImposedOn.setQuota(restriction.getDaily());
                    ruleImposedOn.setUsedQuote(result.getUsedQuota().getDaily());
                    ruleImposedOn.setRemainingQuota(result.getRemainingQuota().getDaily());
                    ruleImposedOn.setRuleType(GPCPurchaseRestrictionRuleType.DAILY);

                    listener.onFinished(GPCException.noneException(), ruleImposedOn);
                    return;
                }

                LogUtils.i(LOG_TAG, "Unlimit.");

                ruleImposedOn.setQuota(restriction.getMonthly());
                ruleImposedOn.setUsedQuote(result.getUsedQuota().getMonthly());
                ruleImposedOn.setRemainingQuota(result.getRemainingQuota().getMonthly());
                ruleImposedOn.setRuleType(null);
                listener.onFinished(GPCException.noneException(), ruleImposedOn);
            }
        });
    }
}
