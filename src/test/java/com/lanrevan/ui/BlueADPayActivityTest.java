/*
 * Starts the local game server, adds an offer to its list, opens BlueADPayActivity and waits until
 * its WebView has loaded HTML containing that offer, then checks that the server got this
 * install's Installation id among its tids.
 */
package com.lanrevan.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrevan.sdk.log.Installation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import server.GameServer;
import server.MyCardEndpoints;

@RunWith(RobolectricTestRunner.class)
public class BlueADPayActivityTest {

    @Test
    public void offersAreLoadedIntoTheWebView() throws Exception {
        GameServer.start();
        MyCardEndpoints.lanrevanOffers().add("Double coins for a week");
        BlueADPayActivity activity = Robolectric.buildActivity(BlueADPayActivity.class).setup().get();
        ShadowWebView web = shadowOf(activity.mWebView);
        // Polls up to 500 times, sleeping 10 ms and draining the main looper each time, so about 5
        // s at most before the assertions run.
        for (int i = 0; i < 500 && web.getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Double coins for a week"));
        assertTrue(MyCardEndpoints.lanrevanTids().contains(Installation.id(activity)));
    }
}
