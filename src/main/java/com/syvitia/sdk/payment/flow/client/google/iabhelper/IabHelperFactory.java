package com.syvitia.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;

import com.android.trivialdrives.util.IabHelper;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;

/**
 * Creates the in-app billing helper of a store with the game's payment key.
 */
class IabHelperFactory {

    /**
     * Only Google Play has such a helper.
     */
    static IabHelper create(Context context, IGGSDKConstant.PaymentType paymentType) {
        if (paymentType != IGGSDKConstant.PaymentType.GOOGLE_PLAY) {
            throw new IllegalArgumentException("No in-app billing helper for " + paymentType);
        }
        return new IabHelper(context, IGGConfigurationManager.sharedInstance().configuration().getPaymentKey());
    }
}
