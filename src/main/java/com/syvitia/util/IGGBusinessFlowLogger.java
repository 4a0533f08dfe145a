package com.syvitia.util;

/**
 * Warnings about a business flow (e.g. which server prefixes a request falls back to), logged
 * under one tag with the flow's name so that a flow can be followed in the log.
 */
public class IGGBusinessFlowLogger {
    private static final String TAG = "IGGBusinessFlow";

    public static void logw(String flow, String message) {
        LogUtils.w(TAG, "[" + flow + "] " + message);
    }
}
