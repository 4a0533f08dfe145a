/*
 * When Firebase refreshes this device's token, the new token is fetched and, once the SDK modules
 * are initialised, handed to the mobile device service to be registered under the FCM push type;
 * before initialisation the refresh is only logged.
 */
package com.syvitia.sdk.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

/**
 * The older Firebase token-refresh service: a refreshed token is registered like the one
 * IGGFCMMessagingService.onNewToken gets.
 */
public class IGGFCMInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FCMInstanceIDService";

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        LogUtils.d(TAG, "onTokenRefresh");
        if (ModulesManager.isInited()) {
            MiscFactory.getMobileDeviceService(getApplicationContext()).register(IGGPushType.FCM.toString(), token);
        }
    }
}
