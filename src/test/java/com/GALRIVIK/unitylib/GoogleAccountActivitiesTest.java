/*
 * Checks the first-generation Google screens, BindNewGoogleAccountActivity and
 * LoginGooglePlayAccountDemoActivity, under Robolectric against the SDK started in setUp.
 * errorCode builds a screen with an "account" extra and pumps the main looper until the screen
 * finishes. It then checks that the screen ended with RESULT_OK and returns its "errorCode" extra;
 * MainActivityTest reuses this helper. The test binds a Google account to a fresh guest and sees a
 * second bind refused. It then drops the session, logs in with the bound account and expects the
 * guest's id back.
 */
package com.GALRIVIK.unitylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGGuest;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.error.IGGException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The first generation's Google screens: each does its job for the "account" extra and finishes
 * with RESULT_OK and an "errorCode" extra ("0" done, "1" failed).
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleAccountActivitiesTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts with the SDK up and no session, so every login begins from nothing.
        AccountTestSupport.startSdk();
        IGGAccountSession.invalidateCurrentSession();
    }

    static String errorCode(Class<? extends Activity> screen, String account) {
        Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("account", account)).setup().get();
        // The loop stops when the screen finishes or after 10 seconds; a screen that never
        // finished then fails the asserts below.
        long deadline = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getStringExtra("errorCode");
    }

    @Test
    public void googlePlayBindThenLoginWithTheBoundAccount() throws Exception {
        IGGGuest guest = new IGGGuest();
        // A nanoTime identifier gives each run a guest that no earlier run has touched.
        guest.setIdentifier("device-" + System.nanoTime());
        final AtomicReference<IGGAccountSession> session = new AtomicReference<>();
        new IGGAccountLogin().loginAsGuest(guest, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException error, IGGAccountSession s) {
                session.set(s);
            }
        });
        // Blocks until the login listener has stored the session.
        String iggId = AccountTestSupport.await(session).getIGGId();

        String account = "player-" + System.nanoTime() + "@example.com";
        assertEquals("0", errorCode(BindNewGoogleAccountActivity.class, account));
        // The account has its Google account now: a second one is refused.
        assertEquals("1", errorCode(BindNewGoogleAccountActivity.class, "other-" + account));

        // With the session dropped, the login can only reach the guest's id through the bound
        // Google account.
        IGGAccountSession.invalidateCurrentSession();
        assertEquals("0", errorCode(LoginGooglePlayAccountDemoActivity.class, account));
        assertEquals(iggId, IGGAccountSession.currentSession.getIGGId());
    }
}
