/*
 * Drives the plug-in's older push classes from com.GALRIVIK.unitylib, with a player logged in by
 * PushTestSupport. A GCM intent goes to GCMBroadcastReceiver, the service intent it starts is run
 * in GCMIntentDemoService, and the notification that results is checked. The instance-id service
 * is started after the token is read, and the server must then list that token. The DeltaDNA
 * factory's notification is checked for its icons and sound.
 */
package com.syvitia.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;

import com.GALRIVIK.unitylib.DeltaDNANotificationFactory;
import com.GALRIVIK.unitylib.GCMBroadcastReceiver;
import com.GALRIVIK.unitylib.GCMIntentDemoService;
import com.GALRIVIK.unitylib.MyFCMInstanceIDService;
import com.GALRIVIK.unitylib.R;
import com.deltadna.android.sdk.notifications.NotificationInfo;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The plug-in's older push handlers: the GCM receiver hands a message to its service, which shows
 * it; the instance-id service registers a refreshed token; the DeltaDNA factory gives the game's
 * look.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginPushHandlersTest {

    private Application app;
    /**
     * The player id startSdkAndLogin returns, compared with the iggid the server stores for a
     * registered device.
     */
    private String iggId;

    @Before
    public void setUp() throws Exception {
        iggId = PushTestSupport.startSdkAndLogin();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aGcmMessageIsHandedToTheServiceAndShown() {
        // What the receiver must do here is start a service; its intent is read back from the
        // application's queue of started services.
        new GCMBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("msg", "Harvest done").putExtra("m_qid", "g7"));
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentDemoService.class.getName(), work.getComponent().getClassName());

        // The started intent is run through the service's create and startCommand. The test waits
        // for one notification, whose title must be IGGDEMOSDK and whose text is the msg extra.
        Robolectric.buildService(GCMIntentDemoService.class, work).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PushTestSupport.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("IGGDEMOSDK", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Harvest done", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aRefreshedTokenRegistersTheDevice() {
        // The instance id is deleted before the token is read, so the token checked is the one
        // current when the service runs.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(MyFCMInstanceIDService.class,
                new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)).create().startCommand(0, 1);

        // The server keeps the device under its token, with the provider type and the logged-in
        // player.
        Map<String, String> device = PushTestSupport.registered(token);
        assertEquals("FCM", device.get("d_type"));
        assertEquals(iggId, device.get("iggid"));
    }

    @Test
    public void deltaDnaNotificationsHaveTheGamesIconsAndSound() {
        // An empty NotificationInfo is passed, so the small icon, the large icon and the default
        // notification sound must come from the factory itself.
        Notification notification = new DeltaDNANotificationFactory(app)
                .create(new NotificationCompat.Builder(app, "1"), new NotificationInfo());
        assertEquals(R.drawable.icon_small, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), notification.sound);
    }
}
