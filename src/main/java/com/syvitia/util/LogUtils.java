package com.syvitia.util;

import android.util.Log;

/**
 * The SDK's log: every line goes to android.util.Log under the caller's tag. Debug mode is
 * Android's own switch for the tag "IGGSDK" (adb shell setprop log.tag.IGGSDK DEBUG).
 */
public class LogUtils {
    private static final String DEBUG_TAG = "IGGSDK";

    public static boolean isDebugMode() {
        return Log.isLoggable(DEBUG_TAG, Log.DEBUG);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * Logs an object (e.g. an IGGException) by its toString().
     */
    public static void e(String tag, Object obj) {
        Log.e(tag, String.valueOf(obj));
    }
}
