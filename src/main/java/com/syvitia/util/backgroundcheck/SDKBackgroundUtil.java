package com.syvitia.util.backgroundcheck;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Whether the process the SDK runs in is in the foreground (an activity of it is shown).
 */
public class SDKBackgroundUtil {

    public static boolean isIGGSDKAppInForeground(Context context) {
        ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(state);
        return state.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
