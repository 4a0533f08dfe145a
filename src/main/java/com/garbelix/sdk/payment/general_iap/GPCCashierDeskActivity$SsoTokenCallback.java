/*
 * Handles the web SSO token fetched before a restricted purchase. On error it fails the listener
 * with code 129002 and stops. Otherwise it builds a restriction processor from the selected
 * channel, the static current item and the activity's restriction data. It then passes the token
 * and currency to that processor, with a RestrictionResultCallback that reads this object's
 * listener and activity.
 */
package com.garbelix.sdk.payment.general_iap;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;
import com.syvitia.sdk.error.IGGException;
import com.garbelix.sdk.payment.bean.GPCPaymentChannel;
import com.garbelix.sdk.payment.factory.GeneralPaymentFactory;
import com.garbelix.sdk.payment.general_iap.service.PurchaseRestrictionProcessor;
import com.syvitia.util.LogUtils;

public class GPCCashierDeskActivity$SsoTokenCallback implements IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener {

        public final GPCGeneralPayResultListener listener;
        public final GPCCashierDeskActivity activity;

        public GPCCashierDeskActivity$SsoTokenCallback(GPCCashierDeskActivity activity, GPCGeneralPayResultListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onComplete(IGGException exception, String accessToken) {
            if (exception.isOccurred()) {
                LogUtils.e("CashierDesk", "request ssotoken error.");
                listener.onFailed(IGGException.exception("129002", null, null, exception));
                return;
            }
            String type = activity.isAlipaySelected ? GPCPaymentChannel.Alipay.getType() : GPCPaymentChannel.WeChat.getType();
            // During compliance review the processor is built for the Approval channel type
            // instead of the Alipay or WeChat type picked by the user.
            PurchaseRestrictionProcessor processor = GeneralPaymentFactory.getPurchaseRestrictionProcessor(IGGConfigurationManager.sharedInstance().configuration().inComplianceReview()
                    ? GPCPaymentChannel.Approval.getType() : type, GPCCashierDeskActivity.currentItem, activity.purchaseRestriction);
            processor.process(accessToken, activity.currency, new GPCCashierDeskActivity$SsoTokenCallback$RestrictionResultCallback(this));
        }
    }
