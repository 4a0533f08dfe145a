package com.GALRIVIK.unitylib;

import android.content.Context;

import com.syvitia.sdk.IGGSDK;

/**
 * The game's analytics flags, kept on the device.
 */
public class DataAnalyticsHelper {
    private static final String TAG = "DataAnalyticsHelper";
    private static final String PREFERENCES = "data_analytics";
    private static final String SIGN_UP_FLAG = "sign_up_flag";

    /**
     * Drops the sign-up flag once the SDK reports a newly created account.
     */
    public static void ClearSignUpFlag() {
        IGGSDK.sharedInstance().getApplication()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .edit().remove(SIGN_UP_FLAG).apply();
    }
}
