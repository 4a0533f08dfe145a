/*
 * Stand-in for Huawei HMS's JosAppsClient (not served by Maven Central). init() readies the game
 * service for the activity; the stand-in keeps no state for it.
 */
package com.huawei.hms.jos;

import android.app.Activity;
import android.util.Log;

public class JosAppsClient {

    private static final String TAG = "JosAppsClient";
    private final Activity activity;

    JosAppsClient(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        Log.d(TAG, "init " + activity.getClass().getName());
    }
}
