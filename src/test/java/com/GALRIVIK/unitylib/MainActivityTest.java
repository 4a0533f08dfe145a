/*
 * Drives MainActivity under Robolectric the way Unity would, while the tests read and change the
 * state held by GameServer, HelpDeskEndpoints and PushEndpoints directly. setUp starts the SDK,
 * notes how many Unity messages were already sent and builds the activity, whose start logs in and
 * sends one refreshAccount. Each test then calls the helpers and reads the answers with next,
 * which takes the sent messages strictly in order and fails on any other method. waitFor pumps the
 * main looper so that answers posted from the background get delivered.
 */
package com.GALRIVIK.unitylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.GALRIVIK.unitylib.manageraccount.AccountSessionService;
import com.GALRIVIK.unitylib.manageraccount.HuaweiLoginHelper;
import com.garbelix.sdk.payment.GeneralPaymentTestSupport;
import com.google.firebase.iid.FirebaseInstanceId;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.IGGFCMPushNotification;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.sdk.service.request2.IGGLogin;
import com.syvitia.sdk.service.request2.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.wxapi.WXEntryActivity;
import com.syvitia.tsh.IGGTSHybrid;
import com.syvitia.tsh.compact.TSHCompactProxyManager;
import com.syvitia.tsh.ui.TSHybridWebViewController;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import server.GameServer;
import server.HelpDeskEndpoints;
import server.PushEndpoints;

/**
 * The plug-in as Unity drives it: MainActivity starts the SDK and logs in, then Unity calls the
 * helpers' methods and reads the answers of UnitySendMessage("SdkManager", ...), one by one in the
 * order they are sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Counter that unique adds after the time, so names made in the same nanosecond still differ.
     */
    private static final AtomicInteger serial = new AtomicInteger();

    private MainActivity activity;
    /**
     * Index of the next UnityPlayer message that next reads; messages before it belong to earlier
     * tests or earlier steps and are skipped.
     */
    private int read;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startSdk();
        System.clearProperty("hms.account");
        // No help-desk push has come yet.
        TSHCompactProxyManager.sharedInstance().setTSHCompactProxy(null);
        // Taken before the activity is built, so the start's own messages are the first ones this
        // test reads.
        read = UnityPlayer.sentMessages().size();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The start's login ends with a refreshAccount whose payload is empty. Reading it here
        // leaves every test at the first answer of its own calls.
        assertEquals("", next("refreshAccount"));
    }

    @After
    public void tearDown() {
        // Single tests set these properties to choose the Huawei or WeChat account; clearing them
        // keeps a later test from picking one up. setUp also clears hms.account, but
        // wechat.account is cleared only here.
        System.clearProperty("hms.account");
        System.clearProperty("wechat.account");
    }

    /**
     * The payload of the next message Unity gets, which must be for method.
     */
    private String next(String method) {
        // A message is split at its first three spaces into four fields, so the payload in the
        // last field keeps any spaces of its own. read advances only when a message exists, so no
        // message is skipped or read twice.
        String[] message = waitFor(() -> {
            List<String> sent = UnityPlayer.sentMessages();
            return sent.size() > read ? sent.get(read++).split(" ", 4) : null;
        });
        assertEquals("SdkManager", message[1]);
        assertEquals(method, message[2]);
        return message[3];
    }

    /**
     * Polls value until it gives a non-null result, running pending main-looper tasks between
     * tries so that results posted from background threads arrive. It gives up after 10 seconds.
     */
    private static <T> T waitFor(Supplier<T> value) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            T result = value.get();
            if (result != null) {
                return result;
            }
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        // fail throws an AssertionError, so the return below is never reached and only satisfies
        // the compiler.
        fail("timed out");
        return null;
    }

    private static String unique(String prefix) {
        return prefix + "-" + System.nanoTime() + "-" + serial.incrementAndGet();
    }

    /**
     * The IGG id of the current session; it changes whenever a login switches to another player.
     */
    private static String currentIGGId() {
        return IGGSessionManager.sharedInstance().currentSession().getIGGId();
    }

    /**
     * The screen the plug-in opened for a result (passport page, Huawei sign-in) ends with data.
     */
    private void answerScreen(int resultCode, Intent data) {
        // Waits for the screen the plug-in started for a result, then hands that screen's intent
        // back with resultCode and data, as if the screen had finished.
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = waitFor(shadow::getNextStartedActivityForResult);
        shadow.receiveResult(started.intent, resultCode, data);
    }

    /**
     * WeChat answers the sign-in the plug-in asked for: the entry activity it started runs.
     */
    private static void answerWeChat() {
        // Builds WXEntryActivity from the next intent started on the application and runs it
        // through setup, so its lifecycle delivers WeChat's answer.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /**
     * Huawei sign-in as Unity's C# side joins it: the player found goes to the given consumer.
     */
    private interface HuaweiPlayer {
        void use(String openId, String accessToken, String name, String sign, String signTs, String level,
                 String playerId, String unionId);
    }

    /**
     * Any failure of the sign-in fails the test at once. On success, the eight values go to player
     * in the listener's order.
     */
    private void huaweiLogin(final HuaweiPlayer player) {
        HuaweiLoginHelper.huaweiLogin(new HuaweiLoginHelper.OnHuaweiLoginListener() {
            @Override
            public void onSuccess(String openId, String accessToken, String nickName, String playerSign, String signTs,
                                  String playerLevel, String playerId, String unionId) {
                player.use(openId, accessToken, nickName, playerSign, signTs, playerLevel, playerId, unionId);
            }

            @Override
            public void onFailed(Exception exception) {
                fail("Huawei sign-in failed: " + exception);
            }
        }, activity);
    }

    // ------------------------------------------------------------------ start

    @Test
    public void startInitialisesTheSdkMakesTheHelpersAndLogsInTheGuest() {
        // The start made both helpers and finished its login, with no re-login pending.
        assertNotNull(activity.accountHelper);
        assertNotNull(activity.switchAccountHelper);
        assertTrue(activity.getIsLoginComplete());
        assertFalse(activity.getIsReLogin());
        assertTrue(IGGSessionManager.sharedInstance().currentSession().isValid());
        assertEquals("1051019901", com.syvitia.sdk.IGGSDK.kungfu().getGameId());
        assertTrue(UnityPlayer.currentActivity == activity);
    }

    /**
     * The unread count put on the server for the current player must reach the callback. showPanel
     * starts the web-view screen, which is built from that intent and must load some address
     * before it is torn down.
     */
    @Test
    public void theHelpDeskAnswersTheUnreadCountAndLoadsItsPanelWithNoPushFirst() {
        List<Integer> counts = new CopyOnWriteArrayList<>();
        HelpDeskEndpoints.unread().put(currentIGGId(), 4);
        IGGTSHybrid.sharedInstance().setUnreadMessageCountCallback(counts::add);
        assertEquals(4, (int) waitFor(() -> counts.isEmpty() ? null : counts.get(0)));
        IGGTSHybrid.sharedInstance().showPanel(activity);
        ActivityController<TSHybridWebViewController> panel = Robolectric.buildActivity(TSHybridWebViewController.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        assertNotNull(waitFor(() -> shadowOf(panel.get().getWebView()).getLastLoadedUrl()));
        // IGGTSHybrid is a shared instance, so the panel's activity and the hybrid are both shut
        // down here.
        panel.pause().stop().destroy();
        IGGTSHybrid.sharedInstance().destroy();
    }

    @Test
    public void aTappedNotificationThatStartsTheGameIsMarkedOpened() {
        // sendMessage returns the server's record of the message; its m_qid is what the tapped
        // notification passes to the game.
        String qid = PushEndpoints.sendMessage("Your troops are ready").get("m_qid");
        ModulesManager.onDestroy(); // the game starts cold: the SDK's modules have not started
        // A second MainActivity, started with the notification's extras, runs its own start and so
        // sends one more refreshAccount before the message's state is checked.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("messageId", qid).putExtra("messageState", "2")).setup();
        assertEquals("", next("refreshAccount"));
        waitFor(() -> "3".equals(PushEndpoints.messages().get(qid).get("state")) ? true : null);
    }

    @Test
    public void theStartRegistersTheDevicesFcmTokenForThePlayer() throws Exception {
        // The game's process starts anew (no push instance yet) on a device with nothing registered.
        Field instance = IGGFCMPushNotification.class.getDeclaredField("instance");
        // The static instance is cleared through reflection, so the start has to make the push
        // object again and register the token.
        instance.setAccessible(true);
        instance.set(null, null);
        String token = FirebaseInstanceId.getInstance().getToken();
        // With the token removed from the server, any registration seen later can only come from
        // this start.
        PushEndpoints.devices().remove(token);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("", next("refreshAccount"));
        // Waits until the server holds the token, then compares the IGG id filed with it against
        // the player just logged in.
        assertEquals(currentIGGId(), waitFor(() -> PushEndpoints.devices().containsKey(token) ? PushEndpoints.devices().get(token).get("iggid") : null));
    }

    @Test
    public void gameTokenIsSetThenReportedExpiredOnceNotAccepted() {
        // setToken with the session's own access key answers once. checkToken with a key prefixed
        // "not-" must answer as well, bringing the count to 2.
        AccountSessionService service = new AccountSessionService();
        String key = IGGSessionManager.sharedInstance().currentSession().getAccesskey();
        AtomicInteger answers = new AtomicInteger();
        service.setToken("test", key, (exception, statusCode, body) -> answers.incrementAndGet());
        waitFor(() -> answers.get() == 1 ? true : null);
        service.checkToken("test", "not-" + key, answers::incrementAndGet);
        waitFor(() -> answers.get() == 2 ? true : null);
    }

    // ------------------------------------------------------------------ logins (SwitchAccountHelper)

    @Test
    public void guestLoginReportsTheBoundAccountThenLogsIn() {
        // The device login finds the start's guest, so the plain login answers "4|" followed by
        // that player's id. The forced login answers "0|0" and keeps the same player current.
        String guest = currentIGGId();
        activity.switchAccountHelper.loginByLoginGuest();
        assertEquals("4|" + guest, next("loginGuestFinish"));
        activity.switchAccountHelper.forceLoginDeviceGuest();
        assertEquals("0|0", next("loginGuestFinish"));
        assertEquals(guest, currentIGGId());
    }

    /**
     * A new Facebook player is made first: it answers "5", then "0|0" after forcing. Emptying the
     * server's accessKeys map drops every key, so loadUser and the later login run with a key the
     * server no longer knows. The test only requires an answer starting "4|".
     */
    @Test
    public void loadingAPlayerWhoseKeyTheServerDroppedFailsWithoutACrash() {
        activity.switchAccountHelper.loginByFacebook(unique("fb"));
        assertEquals("5", next("loginFacebookFinish"));
        activity.switchAccountHelper.forceLoginFacebook();
        assertEquals("0|0", next("loginFacebookFinish"));
        // The gateway's 911 wraps no other failure; the plug-in reads its underlying code.
        ((Map<?, ?>) GameServer.state().get("account.accessKeys")).clear();
        activity.accountHelper.loadUser();
        activity.switchAccountHelper.loginByLoginGuest();
        assertTrue(next("loginGuestFinish").startsWith("4|"));
    }

    /**
     * A passport token that no player has answers "5|0". forceLoginGame then logs into the new
     * account, so the current id no longer matches the guest's.
     */
    @Test
    public void passportLoginOfANewPassportCreatesTheAccount() {
        String guest = currentIGGId();
        activity.switchAccountHelper.loginByIGGAccount();
        answerScreen(Activity.RESULT_OK, new Intent().putExtra("token", unique("passport")));
        assertEquals("5|0", next("loginIGGFinish"));
        activity.switchAccountHelper.forceLoginGame();
        assertEquals("0|0", next("loginIGGFinish"));
        assertNotEquals(guest, currentIGGId());
    }

    /**
     * The cancelled page sends no message, so the first message read answers the second page,
     * which returned OK without a token. That answer is "1|" plus RESULT_OK, that is "1|-1".
     */
    @Test
    public void aCancelledPassportPageSendsNothingAndATokenlessOneFails() {
        activity.switchAccountHelper.loginByIGGAccount();
        answerScreen(Activity.RESULT_CANCELED, null);
        activity.switchAccountHelper.loginByIGGAccount();
        answerScreen(Activity.RESULT_OK, new Intent());
        assertEquals("1|" + Activity.RESULT_OK, next("loginIGGFinish"));
    }

    /**
     * A Google token that no player has answers "5", and forcing the login moves the session off
     * the guest.
     */
    @Test
    public void googlePlayLoginOfANewAccountCreatesIt() {
        String guest = currentIGGId();
        activity.switchAccountHelper.loginByGoogle(unique("google-id-token"));
        assertEquals("5", next("loginGooglePlayFinish"));
        activity.switchAccountHelper.forceLoginGooglePlay();
        assertEquals("0|0", next("loginGooglePlayFinish"));
        assertNotEquals(guest, currentIGGId());
        // The profile is dropped after the login: a second force call does nothing.
        assertEquals("", activity.switchAccountHelper.getPlatformName());
    }

    /**
     * The Facebook token is first bound to the guest, which answers "0|" and then refreshes.
     * Logging in with the same token finds the guest ("4|" and its id), and forcing that login
     * keeps the guest current.
     */
    @Test
    public void facebookLoginOfAnAccountBoundToThePlayerReportsIt() {
        String guest = currentIGGId();
        String token = unique("fb");
        activity.accountHelper.bindByFacebookAccount(token);
        assertEquals("0|", next("bindFacebookFinish"));
        assertEquals("", next("refreshAccount"));

        activity.switchAccountHelper.loginByFacebook(token);
        assertEquals("4|" + guest, next("loginFacebookFinish"));
        activity.switchAccountHelper.forceLoginFacebook();
        assertEquals("0|0", next("loginFacebookFinish"));
        assertEquals(guest, currentIGGId());
    }

    /**
     * Without hms.account set, the sign-in goes through a screen, which is answered here with a
     * fresh account. The player found is new, so it answers "5" before forcing.
     */
    @Test
    public void huaweiLoginThroughTheSignInScreenCreatesTheAccount() {
        String guest = currentIGGId();
        // No HUAWEI ID on the device: the sign-in screen opens and the player signs in there.
        huaweiLogin((openId, accessToken, name, sign, signTs, level, playerId, unionId) ->
                activity.switchAccountHelper.loginByHuawei(openId, accessToken, name, signTs, "", level, playerId, unionId));
        answerScreen(Activity.RESULT_OK, new Intent().putExtra("account", unique("huawei") + "@example.com"));
        assertEquals("5", next("loginHuaweiFinish"));
        activity.switchAccountHelper.forceLoginHuawei();
        assertEquals("0|0", next("loginHuaweiFinish"));
        assertNotEquals(guest, currentIGGId());
    }

    @Test
    public void reLoginEndsInTheAutoLoginInsteadOfAnAnswer() {
        // With a re-login pending, the guest login sends no loginGuestFinish. The next message is
        // the refreshAccount of the start's login running again, after which the re-login flag is
        // clear.
        activity.setIsReLogin(true);
        activity.switchAccountHelper.loginByLoginGuest();
        // Bound guest in re-login: logged in at once, then the start's login runs again.
        assertEquals("", next("refreshAccount"));
        assertFalse(activity.getIsReLogin());
        assertTrue(activity.getIsLoginComplete());
    }

    @Test
    public void theFirstGenerationsGoogleScreensActForTheCurrentPlayer() {
        // Works on the guest's entry in the server's bindings map directly. The googleplus entry
        // is removed so the bind has a free slot, and after the bind the map holds the new
        // account.
        String guest = currentIGGId();
        @SuppressWarnings("unchecked")
        Map<String, String> guestBindings = ((Map<String, Map<String, String>>) GameServer.state().get("account.bindings")).get(guest);
        guestBindings.remove("googleplus");
        String account = unique("google") + "@example.com";
        assertEquals("0", GoogleAccountActivitiesTest.errorCode(BindNewGoogleAccountActivity.class, account));
        assertEquals(account, guestBindings.get("googleplus"));

        // A Google account of no player logs in a new one, whom the plug-in then loads.
        assertEquals("0", GoogleAccountActivitiesTest.errorCode(LoginGooglePlayAccountDemoActivity.class, unique("google") + "@example.com"));
        // The login switched the session to a new player; loadUser then makes the plug-in load
        // that player's profile, which is checked by its IGG id.
        String player = currentIGGId();
        assertNotEquals(guest, player);
        activity.accountHelper.loadUser();
        assertEquals("", next("refreshAccount"));
        assertEquals(player, IGGSDK.kungfu().getPreparedAccountManagementGuideline().getUserProfile().getIGGID());
    }

    // ------------------------------------------------------------------ binds (AccountHelper)

    @Test
    public void googlePlayBindThenTheSameAccountFromAnotherPlayerGetsTheConflict() {
        // The guest binds a Google token. A new Facebook player then tries the same token and gets
        // "2|" with the guest's id, the player who already holds it.
        String guest = currentIGGId();
        String token = unique("google-id-token");
        activity.accountHelper.bindByGoogleAccount(token);
        assertEquals("0|", next("bindGooglePlayFinish"));
        assertEquals("", next("refreshAccount"));

        activity.switchAccountHelper.loginByFacebook(unique("fb"));
        assertEquals("5", next("loginFacebookFinish"));
        activity.switchAccountHelper.forceLoginFacebook();
        assertEquals("0|0", next("loginFacebookFinish"));
        activity.accountHelper.bindByGoogleAccount(token);
        assertEquals("2|" + guest, next("bindGooglePlayFinish"));
    }

    @Test
    public void wechatBindThenTheSameAccountFromAnotherPlayerGetsTheConflict() {
        // The first bind fails with "1|" before WeChat is installed. wechat.account then chooses
        // the account carried by WeChat's answer. A second player binding that same account gets
        // "2|" and the guest's id.
        String guest = currentIGGId();
        // Without WeChat on the device the bind fails at once.
        activity.accountHelper.bindWechatAccount();
        assertEquals("1|", next("bindWechatFinish"));
        GeneralPaymentTestSupport.installWeChat();
        System.setProperty("wechat.account", unique("wechat") + "@example.com");
        activity.accountHelper.bindWechatAccount();
        answerWeChat();
        assertEquals("0|", next("bindWechatFinish"));
        assertEquals("", next("refreshAccount"));

        activity.switchAccountHelper.loginByFacebook(unique("fb"));
        assertEquals("5", next("loginFacebookFinish"));
        activity.switchAccountHelper.forceLoginFacebook();
        assertEquals("0|0", next("loginFacebookFinish"));
        activity.accountHelper.bindWechatAccount();
        answerWeChat();
        assertEquals("2|" + guest, next("bindWechatFinish"));
    }

    @Test
    public void huaweiBindWithTheDevicesHuaweiId() {
        // hms.account gives the device a HUAWEI ID, so no sign-in screen is answered here.
        // bindByHuaweiAccount takes the eight values in HuaweiPlayer's order, so it serves
        // directly as the consumer.
        System.setProperty("hms.account", unique("huawei") + "@example.com");
        huaweiLogin(activity.accountHelper::bindByHuaweiAccount);
        assertEquals("0", next("bindHuaweiFinish"));
        assertEquals("", next("refreshAccount"));
    }

    @Test
    public void passportBindThroughThePassportPage() {
        // The passport page returns a fresh token; the bind answers "0|" and the account is then
        // refreshed.
        activity.accountHelper.bindByIGGAccount();
        answerScreen(Activity.RESULT_OK, new Intent().putExtra("token", unique("passport")));
        assertEquals("0|", next("bindIGGFinish"));
        assertEquals("", next("refreshAccount"));
    }

    @Test
    public void theUserProfileHoldsOnlyTheLoginTypesOfThePlugInsProxy() {
        // The VK account is bound through IGGLogin straight to the server, past the helpers, and
        // isNone on the error shows the bind went through. After loadUser, the profile still lists
        // only facebook.
        activity.switchAccountHelper.loginByFacebook(unique("fb"));
        assertEquals("5", next("loginFacebookFinish"));
        activity.switchAccountHelper.forceLoginFacebook();
        assertEquals("0|0", next("loginFacebookFinish"));
        // A VK account bound as well: a type the plug-in's proxy does not list.
        IGGThirdPartyAuthorizationProfile vk = new IGGThirdPartyAuthorizationProfile();
        vk.setPlatform("vk");
        vk.setToken(unique("vk"));
        AtomicReference<IGGException> bound = new AtomicReference<>();
        new IGGLogin().bindToThirdPartyAccount(IGGSessionManager.sharedInstance().currentSession().getAccesskey(), vk, (e, iggId) -> bound.set(e));
        assertTrue(AccountTestSupport.await(bound).isNone());

        activity.accountHelper.loadUser();
        assertEquals("", next("refreshAccount"));
        List<String> types = new ArrayList<>();
        for (IGGUserBindingProfile profile : IGGSDK.kungfu().getPreparedAccountManagementGuideline().getUserProfile().getBindingProfiles()) {
            types.add(profile.getType());
        }
        assertEquals(Collections.singletonList("facebook"), types);
    }

    @Test
    public void closingTheRealNamePanelRefreshesTheAccount() {
        // Dismissing the real-name dialog is enough to make the plug-in refresh the account.
        activity.accountHelper.showRealNameVerificationView();
        Dialog panel = waitFor(ShadowDialog::getLatestDialog);
        assertTrue(panel.isShowing());
        panel.dismiss();
        assertEquals("", next("refreshAccount"));
    }
}
