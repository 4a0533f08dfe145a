/*
 * Robolectric tests of the MyCard payment window against a local GameServer, whose MyCardEndpoints
 * maps record games, orders, reported packages and missions. Each test opens the window as the
 * game would: it configures MyCardActivity, lets callUniqueTransaction start an intent, and runs
 * that intent as a MyCardActivity_Intent. One test follows the window's WebView from its first URL
 * to a settled mission; the other checks that an unregistered game id closes the window.
 */
package tw.com.beltetia.mycardsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.GameServer;
import server.MyCardEndpoints;

@RunWith(RobolectricTestRunner.class)
public class MyCardActivityTest {

    private Activity game;

    @Before
    public void setUp() {
        GameServer.start();
        // K-15 is also the CompanySecurityKey that openWindow sets, so G-15 is a known game, while
        // G-unknown has no entry.
        MyCardEndpoints.games().put("G-15", "K-15");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private MyCardActivity_Intent openWindow(String gameId, String txId) {
        MyCardActivity myCard = new MyCardActivity(game);
        myCard.connection.Game_ID = gameId;
        myCard.connection.CompanySecurityKey = "K-15";
        myCard.setRealm("Realm One", "R1");
        myCard.setCharacter("Hero", "C1");
        myCard.callUniqueTransaction(150, "100 Gems", txId);
        // getNextStartedActivity takes the intent that callUniqueTransaction started on the host,
        // and setup() then drives the window through create, start and resume.
        Intent started = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(MyCardActivity_Intent.class, started).setup().get();
    }

    @Test
    public void billingWindowMakesTheOrderAndSettlesAMission() throws Exception {
        MyCardActivity_Intent window = openWindow("G-15", "TX-1");
        ShadowWebView web = shadowOf(window.billingPlayer);
        // The page is loaded asynchronously, so the test polls until a URL has been recorded.
        await(() -> web.getLastLoadedUrl() != null);
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.startsWith(GameServer.baseUrl() + "/Billing_UnL/parameterCollector.aspx?Cp_TxID=TX-1&"));

        // The WebView's request, made here: the stand-in checks SecurityKey and makes the order once.
        assertEquals(200, get(url));
        // Orders are keyed "gameId|txId", here "G-15|TX-1", and Amount "150" comes from
        // callUniqueTransaction.
        Map<String, String> order = MyCardEndpoints.orders().get("G-15|TX-1");
        assertEquals("150", order.get("Amount"));
        assertEquals(window.MyGameID, order.get("MyGameID"));
        int orders = MyCardEndpoints.orders().size();
        // The identical second request still answers 200 but adds no order, so an order is created
        // only once per transaction.
        assertEquals(200, get(url));
        assertEquals(orders, MyCardEndpoints.orders().size());

        // The installed packages reach MyCard, then the page is reloaded.
        await(() -> web.getReloadInvocations() > 0);
        assertTrue(MyCardEndpoints.packages().containsKey(window.MyGameID));

        // A mission link of an installed app: its launch is reported, then the mission is settled.
        installLaunchable("com.example.mission");
        // Calling the client directly imitates the page navigating to a GetBonus link carrying
        // MyGameID, seq S-9, a URL-encoded download link and the package name.
        web.getWebViewClient().shouldOverrideUrlLoading(window.billingPlayer,
                "https://mobile.paysdk.example/bonus/get/GetBonus.aspx?MyGameID=" + window.MyGameID
                        + "&seq=S-9&url=http%3A%2F%2Fapps.example%2Fm.apk&pkname=com.example.mission");
        // Missions are keyed "MyGameID|seq", and this one must reach the state "settled".
        await(() -> "settled".equals(MyCardEndpoints.missions().get(window.MyGameID + "|S-9")));
        assertEquals("com.example.mission", shadowOf(window).getNextStartedActivity().getPackage());
    }

    @Test
    public void unknownGameClosesTheWindow() throws Exception {
        MyCardActivity_Intent window = openWindow("G-unknown", "TX-2");
        await(window::isFinishing);
        assertNull(window.MyGameID);
        assertNull(MyCardEndpoints.orders().get("G-unknown|TX-2"));
    }

    /**
     * Installs the package and a MAIN/LAUNCHER entry for it, so a launch-intent lookup for that
     * package resolves to packageName + ".Main".
     */
    private static void installLaunchable(String packageName) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    /**
     * Makes a real HTTP request and returns only its status code; the finally block disconnects
     * even when getResponseCode throws.
     */
    private static int get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Polls up to 500 times, 10 ms apart, for about 5 s in all. Each round idles the main looper,
     * because work posted to it runs only when the test idles it. The final assert fails the test
     * if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
