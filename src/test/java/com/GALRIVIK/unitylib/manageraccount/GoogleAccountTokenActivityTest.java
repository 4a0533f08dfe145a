/*
 * Checks the account-token activity on its own under Robolectric. An intent is handed to it, and
 * it must finish during create. It either returns the "token" extra with its own result code, or,
 * when no token came in, finishes cancelled.
 */
package com.GALRIVIK.unitylib.manageraccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleAccountTokenActivityTest {

    @Test
    public void tokenIsHandedBackWithItsResultCode() {
        // The same key is read back from the result intent, so the value t-1 shows the token made
        // the round trip.
        Intent intent = new Intent().putExtra("token", "t-1");
        // Only create() is run, so the activity has to call finish from within onCreate for
        // isFinishing to hold.
        Activity activity = Robolectric.buildActivity(GoogleAccountTokenActivity.class, intent).create().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(GoogleAccountTokenActivity.REQ_GOOGLE_ACCOUNT_TOKEN_RESULT, shadow.getResultCode());
        assertEquals("t-1", shadow.getResultIntent().getStringExtra("token"));
    }

    @Test
    public void noTokenFinishesCancelled() {
        // An intent with no extras stands for a launch that brings no token.
        Activity activity = Robolectric.buildActivity(GoogleAccountTokenActivity.class, new Intent()).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
    }
}
