package com.syvitia.sdk.utils.common;

import android.content.Context;

import com.syvitia.util.LogUtils;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in: the OAID vendor library (MSA) that reads the device's OAID cannot be had, so this
 * generator never finds it. isAvailableAtRuntime() is false (a configuration with OAID enabled is
 * refused at initialize), and generate() gives "" (no OAID).
 */
public class MSAOAIDGenerator {

    private static final String TAG = "MSAOAIDGenerator";

    private boolean isRetry;
    private int timeout;
    private TimeUnit timeUnit;

    public MSAOAIDGenerator(boolean isRetry, int timeout, TimeUnit timeUnit) {
        this.isRetry = isRetry;
        this.timeout = timeout;
        this.timeUnit = timeUnit;
    }

    public static boolean isAvailableAtRuntime() {
        return false;
    }

    public String generate(Context context) {
        LogUtils.w(TAG, "OAID library is not available, no OAID (retry:" + isRetry + ", wait:"
                + timeout + " " + timeUnit + ").");
        return "";
    }
}
