/*
 * Pushes messages built by PushEndpoints.sendMessage through the plug-in's
 * MyFirebaseMessagingService by way of deliver, which turns the message map into a messaging-event
 * intent. The tests check the notification shown, the server's delivered and opened states, and
 * which message-center listener gets each message. The two nested services adapt
 * IGGADMIntentService and IGGGeTuiIntentService with the game's icon and title, so ADM and GeTui
 * intents can be run directly.
 */
package com.syvitia.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.GALRIVIK.unitylib.R;
import com.GALRIVIK.unitylib.push.MyFirebaseMessagingService;
import com.amazon.device.messaging.ADM;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.igexin.sdk.GTIntentService;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGPushCommonMessageInfo;
import com.syvitia.sdk.push.getui.IGGGeTuiIntentService;
import com.syvitia.sdk.push.getui.IGGGeTuiPushMessageHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import server.PushEndpoints;

/**
 * A message the game's server sends, delivered by Firebase to the plug-in's messaging service:
 * shown as a notification, marked delivered, marked opened when the player opens it, and handed to
 * the SDK's message listeners; ADM and GeTui messages are shown the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        PushTestSupport.startSdkAndLogin();
        app = RuntimeEnvironment.getApplication();
        // A launcher activity must exist, because the first test reads the notification's content
        // intent, which opens it.
        PushTestSupport.ensureLauncher();
    }

    @Test
    public void aMessageIsShownMarkedDeliveredAndMarkedOpenedWhenOpened() {
        Map<String, String> data = PushEndpoints.sendMessage("Your troops are ready");
        // The message id under m_qid links the notification, the server's record and the intent
        // the notification opens.
        final String qid = data.get("m_qid");
        deliver(data);

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Checked right after deliver without waiting, so the notification must be posted within
        // startCommand.
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your troops are ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon_small, notification.getSmallIcon().getResId());
        // The server's state for the message must become "2" once it is shown, and "3" below once
        // the open is reported.
        PushTestSupport.waitFor(() -> "2".equals(PushEndpoints.messages().get(qid).get("state")));

        // Opening it starts the launcher activity with the message; the activity reports it opened.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        // The saved intent behind the content PendingIntent carries the message id as messageId;
        // passing that intent to IGGMessageMarker reports the open.
        assertEquals(qid, opened.getStringExtra("messageId"));
        IGGMessageMarker.onMessageUpdateState(app, opened);
        PushTestSupport.waitFor(() -> "3".equals(PushEndpoints.messages().get(qid).get("state")));
    }

    @Test
    public void theMessageCenterHandsMessagesToTheSdkOrTheSupportListener() {
        IGGNotificationMessageCenter center = IGGNotificationMessageCenter.sharedInstance();
        // onPreInit runs only when isReg() is false, so a center already set up during the SDK
        // start is reused.
        if (!center.isReg()) {
            center.onPreInit(app, IGGConfigurationManager.sharedInstance().configuration());
        }
        final List<String> sdk = new CopyOnWriteArrayList<>();
        final List<String> support = new CopyOnWriteArrayList<>();
        // One listener per business type: as the assertions below expect, the SDK listener gets
        // the message text and the TSNative listener gets the m_crm value.
        center.addPushMessageLister(IGGSDKConstant.PushMessageBusinessType.SDK,
                (IGGPushCommonMessageInfo info, String content) -> sdk.add(content));
        center.addPushMessageLister(IGGSDKConstant.PushMessageBusinessType.TSNative,
                (IGGPushCommonMessageInfo info, String content) -> support.add(content));

        deliver(PushEndpoints.sendMessage("Event starts now"));
        Map<String, String> ticket = PushEndpoints.sendMessage("A reply to your ticket");
        // Adding m_crm makes the second message a support message, routed to the TSNative listener
        // with the m_crm JSON as its content.
        ticket.put("m_crm", "{\"id\":\"77\"}");
        deliver(ticket);

        // The listeners may be called off the test thread, so the lists are CopyOnWriteArrayList
        // and the test waits until each holds one entry.
        PushTestSupport.waitFor(() -> sdk.size() == 1 && support.size() == 1);
        assertEquals("Event starts now", sdk.get(0));
        assertEquals("{\"id\":\"77\"}", support.get(0));
        // A support message is not shown by the SDK.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size() == 1);
    }

    @Test
    public void admAndGeTuiMessagesAreShownToo() throws Exception {
        // ADM carries the message fields msg and m_qid as plain extras.
        Intent adm = new Intent(ADM.ACTION_RECEIVE).putExtra("msg", "Harvest done").putExtra("m_qid", "a1");
        Robolectric.buildService(GameAdmService.class, adm).create().startCommand(0, 1);
        // GeTui carries the same fields as a JSON object encoded to UTF-8 bytes under payload.
        JSONObject payload = new JSONObject().put("msg", "Shield expires soon").put("m_qid", "g1");
        Intent geTui = new Intent(GTIntentService.ACTION_MESSAGE_DATA)
                .putExtra("payload", payload.toString().getBytes(StandardCharsets.UTF_8));
        Robolectric.buildService(GameGeTuiService.class, geTui).create().startCommand(0, 1);

        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The order of the two notifications is not fixed, so the title is checked on each and the
        // texts are compared with containsAll.
        PushTestSupport.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 2);
        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            assertEquals("Game", notification.extras.getString(Notification.EXTRA_TITLE));
            texts.add(notification.extras.getString(Notification.EXTRA_TEXT));
        }
        assertTrue(texts.containsAll(Arrays.asList("Harvest done", "Shield expires soon")));
    }

    /**
     * Builds the intent FirebaseMessagingService reacts to, with from set to game-server and each
     * entry of the message map copied as a string extra. It then runs MyFirebaseMessagingService
     * on that intent through create and startCommand.
     */
    private void deliver(Map<String, String> data) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "game-server");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    /**
     * ADM service as a game declares it, giving the small icon and the app_name string as the
     * title; the test expects that title to read Game.
     */
    public static class GameAdmService extends IGGADMIntentService {
        @Override
        public int notificationIcon(Context context) {
            return R.drawable.icon_small;
        }

        @Override
        public String notificationTitle(Context context) {
            return context.getString(R.string.app_name);
        }
    }

    /**
     * The handler is built with app_icon_notification, but its overrides give icon_small and
     * app_name, so the GeTui notification gets the same title as the ADM one.
     */
    public static class GameGeTuiService extends IGGGeTuiIntentService {
        @Override
        public IGGGeTuiPushMessageHandler getHandler() {
            return new IGGGeTuiPushMessageHandler(getApplicationContext(), R.drawable.app_icon_notification) {
                @Override
                public int notificationIcon() {
                    return R.drawable.icon_small;
                }

                @Override
                public String notificationTitle() {
                    return getApplicationContext().getString(R.string.app_name);
                }
            };
        }
    }
}
