/*
 * Stand-in for Huawei HMS's JosApps (game service entry, not served by Maven Central).
 */
package com.huawei.hms.jos;

import android.app.Activity;

public final class JosApps {

    private JosApps() {
    }

    public static JosAppsClient getJosAppsClient(Activity activity) {
        return new JosAppsClient(activity);
    }
}
