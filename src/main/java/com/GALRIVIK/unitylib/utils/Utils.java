package com.GALRIVIK.unitylib.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Small helpers of the game plug-in.
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * Starts the app again from its launcher activity in a new task and closes this one.
     */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
