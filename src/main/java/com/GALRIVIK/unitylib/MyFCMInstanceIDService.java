package com.GALRIVIK.unitylib;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.syvitia.sdk.push.IGGFCMInstanceIDService;

/**
 *  FCMID 更新
 *  注意添加service 元素
 *
 */
public class MyFCMInstanceIDService extends IGGFCMInstanceIDService {

    private static final String TAG = "MyFCMInstanceIDService";
    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Runs the base class's refresh handling first, then reads the current token and forwards
        // it to AppsFlyer for uninstall tracking.
        super.onTokenRefresh();
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        //发送token给AF
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), refreshedToken);
        Log.e(TAG, "AppsFlyer send token");
    }
}
