/*
 * Drives ObravikSdk against the local game server with app "app-9" registered under key "key-9":
 * appLaunch reports a first launch, showOffers starts ObravikActivity, whose WebView loads a
 * server offer URL and exposes a JavaScript bridge named "Android", and showOffers without
 * appLaunch starts nothing. Each test gets a fresh game Activity, and tearDown calls
 * ObravikSdk.destroyed() to clear the SDK's state.
 */
package com.obravik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.GameServer;
import server.MyCardEndpoints;

@RunWith(RobolectricTestRunner.class)
public class ObravikSdkTest {

    private Activity game;

    @Before
    public void setUp() {
        GameServer.start();
        MyCardEndpoints.obravikApps().put("app-9", "key-9");
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ObravikSdk.destroyed();
    }

    @Test
    public void appLaunchReportsTheFirstLaunch() throws Exception {
        // The server's launch list lives across tests in the process, so its size is taken first
        // and only the entry added after it is read.
        int before = MyCardEndpoints.obravikLaunches().size();
        ObravikSdk.appLaunch(game, "app-9", "key-9");
        await(() -> MyCardEndpoints.obravikLaunches().size() > before);
        Map<String, String> launch = MyCardEndpoints.obravikLaunches().get(before);
        assertEquals("app-9", launch.get("appid"));
        assertEquals("1", launch.get("init"));
        await(() -> !ObravikUtil.instance().init(game));
    }

    @Test
    public void showOffersOpensTheOfferWallWithItsBridge() throws Exception {
        ObravikSdk.appLaunch(game, "app-9", "key-9");
        ObravikSdk.showOffers(game, "u-7", "f1");
        assertTrue(ObravikSdk.getFinalUrl(game).startsWith("https://"));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ObravikActivity.class.getName(), started.getComponent().getClassName());

        ObravikActivity wall = Robolectric.buildActivity(ObravikActivity.class, started).setup().get();
        // The WebView is taken as the first child of the content view, so this relies on
        // ObravikActivity making the WebView that child.
        WebView webView = (WebView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView web = shadowOf(webView);
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.startsWith(GameServer.baseUrl() + "/api/offer?androidId="));
        // Asking the server for the loaded URL and expecting 200 checks that the server accepts
        // the query the SDK built, not only its form.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();

        // setKV then getKV must round-trip through the bridge, and activityBack must finish the
        // wall.
        ObravikWebApp bridge = (ObravikWebApp) web.getJavascriptInterface("Android");
        bridge.setKV("k", "v");
        assertEquals("v", bridge.getKV("k"));
        bridge.activityBack();
        assertTrue(wall.isFinishing());

        // A flag with a query separator is signed as it is and sent encoded.
        ObravikSdk.showOffers(game, "u 7", "f1&f2");
        // getNextStartedActivity returns this second start because the first one was already taken
        // off the queue above.
        wall = Robolectric.buildActivity(ObravikActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        webView = (WebView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
        connection = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    @Test
    public void showOffersBeforeAppLaunchOpensNothing() {
        ObravikSdk.showOffers(game, "u-7", "f1");
        assertSame(null, shadowOf(game).getNextStartedActivity());
        assertFalse(game.isFinishing());
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, idling the main looper each time, so a condition
     * not met within about 5 s fails the assertion.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
