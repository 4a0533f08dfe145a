/*
 * Loads purchasable items and the user's limits for the QuickSDK channel via the inherited
 * service, identified by channel name "quicksdk". The request carries a JSON object whose only
 * key, platform, holds QuickSDK's channel type. If building that JSON throws, the error is only
 * logged and the listener receives no call.
 */
package com.garbelix.sdk.payment.quicksdk;

import com.syvitia.sdk.payment.flow.composing.BasePaymentCardsLoader;
import com.garbelix.sdk.payment.flow.composing.GPCPaymentCardsLoader;
import com.syvitia.util.LogUtils;
import com.quicksdk.Extend;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCQuickSDKPaymentCardsLoader
        extends GPCPaymentCardsLoader implements QuickSDKUsing {

    private static final String TAG = "GPCQuickSDKPaymentCardsLoader";

    public GPCQuickSDKPaymentCardsLoader(String uID) {
        super(uID, "quicksdk");
    }

    @Override
    public void loadItems(BasePaymentCardsLoader.IGGPaymentCardsLoadedListener listener) {
        JSONObject extendInfo = new JSONObject();
        try {
            extendInfo.put("platform", Extend.getInstance().getChannelType());
            String extendsInfo = extendInfo.toString();
            // getServiceResultListener adapts the service's result to the cards-loaded listener
            // given by the caller.
            service.loadItemsAndUserLimit(userId, channelName, extendsInfo, true, getServiceResultListener(listener));
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
    }
}
