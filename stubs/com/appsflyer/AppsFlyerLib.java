/*
 * Stand-in for the AppsFlyer attribution library (not served by Maven Central): it keeps the push
 * token given for uninstall tracking; nothing is sent off the machine.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private volatile String uninstallToken;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
        Log.d("AppsFlyerLib", "uninstall token: " + uninstallToken);
    }
}
