package com.syvitia.util;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionsChecker {

    /**
     * True when any of the permissions is not granted to the app.
     */
    public static boolean lacksPermissions(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
