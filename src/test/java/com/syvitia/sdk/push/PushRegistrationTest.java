/*
 * Checks device registration for push against PushEndpoints. Each provider class is initialized
 * for the logged-in player, and the Firebase token or the intent of the service it starts yields
 * the registration id. The server must then list that id with the provider's d_type and the
 * player. Also covered: the old FCM token is replaced by a refreshed one, uninitialize removes the
 * device, re-initializing with the same token and player does not register again, and
 * IGGMobileDeviceService's device, user and message-type calls.
 */
package com.syvitia.sdk.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADM;
import com.google.firebase.iid.FirebaseInstanceId;
import com.igexin.sdk.GTIntentService;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.getui.IGGGeTuiIntentService;
import com.syvitia.sdk.push.getui.IGGGeTuiPushMessageHandler;
import com.syvitia.sdk.push.getui.IGGGeTuiPushNotification;
import com.syvitia.sdk.push.service.IGGMobileDeviceService;
import com.syvitia.sdk.push.service.MobileDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import server.PushEndpoints;

/**
 * Registering this device for push with the game's server (FCM, ADM, GeTui), taking it off again,
 * and the rule that the same token is not sent twice.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private Application app;
    private String iggId;
    /**
     * Reads the registration id and player id this device last sent, so tests can wait for
     * registration or removal to finish.
     */
    private IGGPushNotificationProfile profile;

    @Before
    public void setUp() throws Exception {
        iggId = PushTestSupport.startSdkAndLogin();
        app = RuntimeEnvironment.getApplication();
        profile = new IGGPushNotificationProfile(app);
        // The instance id is deleted before every test, so each test reads its token after a fresh
        // deletion rather than one left by an earlier test.
        FirebaseInstanceId.getInstance().deleteInstanceId();
    }

    @Test
    public void fcmInitializeRegistersTheDeviceAndUninitializeTakesItOff() {
        String token = FirebaseInstanceId.getInstance().getToken();
        IGGFCMPushNotification push = new IGGFCMPushNotification(app);
        push.initialize(iggId);

        Map<String, String> device = PushTestSupport.registered(token);
        assertEquals("FCM", device.get("d_type"));
        assertEquals(iggId, device.get("iggid"));
        // g_id is the game id the SDK was started with.
        assertEquals("1051019902", device.get("g_id"));

        push.uninitialize();
        // Uninitialize must both remove the token from the server and clear the stored
        // registration id to an empty string.
        PushTestSupport.waitFor(() -> !PushEndpoints.devices().containsKey(token) && profile.currentRegId().isEmpty());
    }

    @Test
    public void aNewTokenFromFirebaseReplacesTheOldOne() {
        String old = FirebaseInstanceId.getInstance().getToken();
        new IGGFCMPushNotification(app).initialize(iggId);
        PushTestSupport.registered(old);

        // The refreshed token is the old one with a prefix, so the two are separate keys at the
        // server; after onNewToken the new one must be registered for the same player and the old
        // key gone.
        Robolectric.buildService(GameMessagingService.class).create().get().onNewToken("fcm-refreshed-" + old);
        Map<String, String> device = PushTestSupport.registered("fcm-refreshed-" + old);
        assertEquals(iggId, device.get("iggid"));
        assertNull(PushEndpoints.devices().get(old));
    }

    /**
     * Initializes the push for the player, checks the action of the service it started, runs that
     * service and checks the device the server registered under the id the intent carries.
     */
    private void assertRegisteredBy(IGGBasePushNotification push, String action,
                                    Class<? extends Service> service, String idExtra, String type) {
        // initialize is expected to start a service with the given action. That intent is then run
        // through the matching game service, and the id it carries under idExtra is the key the
        // server must list.
        push.initialize(iggId);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(action, intent.getAction());

        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        Map<String, String> device = PushTestSupport.registered(intent.getStringExtra(idExtra));
        assertEquals(type, device.get("d_type"));
        assertEquals(iggId, device.get("iggid"));
    }

    @Test
    public void admRegistersTheIdTheMessageServiceIsGiven() {
        // For ADM the id is in registration_id and the type is ADM; for GeTui below, it is cid and
        // GETUI_NEW.
        assertRegisteredBy(new IGGADMPushNotification(app), ADM.ACTION_REGISTRATION, GameAdmService.class, "registration_id", "ADM");
    }

    @Test
    public void geTuiRegistersTheClientIdForThePlayer() {
        assertRegisteredBy(new IGGGeTuiPushNotification(app), GTIntentService.ACTION_CLIENT_ID, GameGeTuiService.class, "cid", "GETUI_NEW");
    }

    @Test
    public void theSameTokenIsNotSentTwiceForTheSamePlayer() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        new IGGFCMPushNotification(app).initialize(iggId);
        PushTestSupport.registered(token);

        // The next start of the game: same token, same player, same game.
        new IGGFCMPushNotification(app).initialize(iggId);
        // settle lets pending work finish, because the check is that nothing new arrived: the
        // registrations count stays at 1.
        PushTestSupport.settle();
        assertEquals("1", PushEndpoints.devices().get(token).get("registrations"));

        // Another player on this device: sent again.
        new IGGFCMPushNotification(app).initialize("9" + iggId);
        PushTestSupport.waitFor(() -> ("9" + iggId).equals(profile.currentIGGId()));
        assertEquals("2", PushEndpoints.devices().get(token).get("registrations"));

        // Once the session turns invalid, the next start decides afresh.
        IGGSessionManager.sharedInstance().invalidateCurrentSession();
        new IGGFCMPushNotification(app).initialize("9" + iggId);
        PushTestSupport.waitFor(() -> "3".equals(PushEndpoints.devices().get(token).get("registrations"))
                && ("9" + iggId).equals(profile.currentIGGId()));
    }

    @Test
    public void theDeviceAndUserAreSetAndTheMessageTypesLoaded() {
        String token = FirebaseInstanceId.getInstance().getToken();
        new IGGFCMPushNotification(app).initialize(iggId);
        PushTestSupport.registered(token);
        IGGMobileDeviceService service = new IGGMobileDeviceService();
        List<Object> answers = new CopyOnWriteArrayList<>();

        // Moves the device from token to fcm-moved-token with status "0"; the callback's
        // IGGException becomes answers[0].
        service.updateDeviceStatus(new MobileDevice(token), "fcm-moved-" + token, "0", answers::add);
        PushTestSupport.waitFor(() -> answers.size() == 1);
        assertEquals("0", PushEndpoints.devices().get("fcm-moved-" + token).get("d_status"));

        // The server keys the user by game id, a colon and the player id; mt_ids keeps the
        // comma-separated types as given.
        service.updateUser("1,3", answers::add);
        PushTestSupport.waitFor(() -> answers.size() == 2);
        Map<String, String> user = PushEndpoints.users().get("1051019902:" + iggId);
        assertEquals(iggId, user.get("nickname"));
        assertEquals("1,3", user.get("mt_ids"));

        // Message types are seeded at the server before loading, and must come back as a String
        // array in the same order.
        PushEndpoints.messageTypes("1051019902").addAll(Arrays.asList("1", "3"));
        service.loadMessageTypes((error, types) -> answers.add(types));
        PushTestSupport.waitFor(() -> answers.size() == 3);
        assertArrayEquals(new String[]{"1", "3"}, (String[]) answers.get(2));
        // The first two answers are the exceptions from the two update calls; isOccurred is false
        // for each call that succeeded.
        assertFalse(((IGGException) answers.get(0)).isOccurred() || ((IGGException) answers.get(1)).isOccurred());
    }

    /**
     * Only onNewToken of this service is used, so it supplies no message handler.
     */
    public static class GameMessagingService extends IGGFCMMessagingService {
        @Override
        public IGGPushMessageHandler getIGGPushMessageHandler() {
            return null;
        }
    }

    /**
     * Game subclass run with the ADM registration intent; its icon and title are not checked here.
     */
    public static class GameAdmService extends IGGADMIntentService {
        @Override
        public int notificationIcon(Context context) {
            return android.R.drawable.ic_dialog_info;
        }

        @Override
        public String notificationTitle(Context context) {
            return "Game";
        }
    }

    /**
     * Game subclass run with the GeTui client-id intent; no message is shown in these tests, so it
     * returns no handler.
     */
    public static class GameGeTuiService extends IGGGeTuiIntentService {
        @Override
        public IGGGeTuiPushMessageHandler getHandler() {
            return null;
        }
    }
}
