package hybrid.core.common.util;

import android.app.Activity;

/**
 * The game's name as the system shows it (its application label).
 */
public final class AppNameProvider {

    private AppNameProvider() {
    }

    public static String getAppName(Activity activity) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }
}
