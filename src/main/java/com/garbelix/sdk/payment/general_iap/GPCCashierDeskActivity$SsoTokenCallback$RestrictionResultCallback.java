/*
 * Receives the purchase-restriction check result for one SSO-token callback and routes it: an
 * error fails the callback's listener with code 129003, an imposed rule goes to that listener's
 * onRestriction, and anything else starts payment through the activity's startPay with the same
 * listener.
 */
package com.garbelix.sdk.payment.general_iap;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionRuleImposedOn;
import com.garbelix.sdk.payment.general_iap.service.PurchaseRestrictionProcessor;
import com.syvitia.util.LogUtils;

public class GPCCashierDeskActivity$SsoTokenCallback$RestrictionResultCallback implements PurchaseRestrictionProcessor.PaymentPurchaseRestrictionProcessResultListener {

            public final GPCCashierDeskActivity$SsoTokenCallback ssoTokenCallback;

            public GPCCashierDeskActivity$SsoTokenCallback$RestrictionResultCallback(GPCCashierDeskActivity$SsoTokenCallback tokenCallback) {
                this.ssoTokenCallback = tokenCallback;
            }

            @Override
            public void onFinished(IGGException exception, IGGPurchaseRestrictionRuleImposedOn quote) {
                if (exception.isOccurred()) {
                    LogUtils.e("CashierDesk", "request Anti Addiction error.");
                    ssoTokenCallback.listener.onFailed(IGGException.exception("129003", null, null, exception));
                    return;
                }
                // A quote counts as a restriction only when it is non-null and carries a rule
                // type; a null quote, or one with no rule type, lets the purchase go ahead.
                if (quote != null && quote.getRuleType() != null) {
                    LogUtils.d("CashierDesk", "limited:" + quote.getRuleType().name() + "," + quote.getUsedQuote());
                    ssoTokenCallback.listener.onRestriction(quote);
                } else {
                    LogUtils.d("CashierDesk", "unlimited pay item");
                    ssoTokenCallback.activity.startPay(ssoTokenCallback.listener);
                }

            }
        }
