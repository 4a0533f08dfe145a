package hybrid.ticket.core.web;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The help-desk screen that is showing (the last one attached), held weakly so a closed screen
 * is not kept.
 */
public final class HybridContext {

    private static WeakReference<Activity> current = new WeakReference<>(null);

    private HybridContext() {
    }

    public static synchronized void attach(Activity activity) {
        current = new WeakReference<>(activity);
    }

    /**
     * The screen attached last, or null when it is gone or finishing.
     */
    public static synchronized Activity current() {
        Activity activity = current.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }
}
