/*
 * Reads one integer payment setting, the interval between purchase queries, from the application's
 * manifest meta-data through the package manager. It falls back to 0 when the package has no
 * meta-data, the key is absent or the package lookup fails.
 */
package com.syvitia.sdk.payment.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.syvitia.util.LogUtils;

/**
 * Payment settings from the app's manifest meta-data.
 */
public class ConfigReader {

    private static final String TAG = "ConfigReader";

    /** Seconds between two queries of unfinished purchases. */
    public static final String QUERY_PURCHASES_INTERVAL = "com.syvitia.sdk.payment.QUERY_PURCHASES_INTERVAL";

    private final Context context;

    public ConfigReader(Context context) {
        this.context = context;
    }

    /**
     * 0 when the app sets none.
     */
    public int getIntervalSeconds() {
        // The meta-data is fetched again from the package manager on every call; nothing is
        // cached.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.getInt also returns the default 0 when the key holds a value of another type,
            // such as a string.
            return metaData == null ? 0 : metaData.getInt(QUERY_PURCHASES_INTERVAL, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "getIntervalSeconds", e);
            return 0;
        }
    }
}
