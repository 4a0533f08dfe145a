/*
 * Stand-in for androidx.core's ActivityCompat (androidx.core is an AAR, not a jar): the member
 * the help desk calls, over the platform's Activity method.
 */
package androidx.core.app;

import android.app.Activity;
import android.os.Build;

public class ActivityCompat {

    /**
     * Whether the system would show a rationale before asking again; never below Android 6.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }
}
