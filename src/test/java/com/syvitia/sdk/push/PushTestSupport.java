package com.syvitia.sdk.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.function.BooleanSupplier;

import server.PushEndpoints;

/**
 * The SDK started against the server stand-in with a logged-in guest, and waits on the server's
 * push state.
 */
final class PushTestSupport {

    private PushTestSupport() {
    }

    /**
     * Starts the SDK (modules initialized) and logs in; returns the player's IGG id.
     */
    static String startSdkAndLogin() throws Exception {
        AccountTestSupport.startSdk();
        IGGSession session = (IGGSession) AccountTestSupport.quickLogin(new IGGLogin())[1];
        return session.getIGGId();
    }

    /**
     * The app's launcher activity, which a notification opens (the plug-in's start activity; a
     * plain Activity while the manifest names none).
     */
    static void ensureLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        if (pm.getLaunchIntentForPackage(app.getPackageName()) != null) {
            return;
        }
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app.getPackageName();
        info.activityInfo.name = android.app.Activity.class.getName();
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), info);
    }

    static void waitFor(BooleanSupplier condition) {
        AccountTestSupport.idleUntil(condition);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Lets requests that might be under way arrive and be answered.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    /**
     * Waits until the server has the token and the SDK has taken its answer; returns the device.
     */
    static Map<String, String> registered(final String token) {
        final IGGPushNotificationProfile profile = new IGGPushNotificationProfile(RuntimeEnvironment.getApplication());
        waitFor(() -> PushEndpoints.devices().containsKey(token) && token.equals(profile.currentRegId()));
        return PushEndpoints.devices().get(token);
    }
}
