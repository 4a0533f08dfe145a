/*
 * Handles incoming Firebase push messages and token refreshes on top of the base messaging
 * service. Each message's data map goes to the IGGTSHybrid singleton with small and large icons.
 * Each new token also goes to AppsFlyer.
 */
package com.GALRIVIK.unitylib.push;

import com.GALRIVIK.unitylib.R;
import com.GALRIVIK.unitylib.livechat.OperationsSDKDefaultCompatProxy;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.sdk.push.IGGFCMMessagingService;
import com.syvitia.sdk.push.IGGPushMessageHandler;
import com.syvitia.tsh.IGGTSHybrid;
import com.syvitia.tsh.bean.IGGTSHybirdNotificationConfig;

import java.util.Map;

public class MyFirebaseMessagingService extends IGGFCMMessagingService {

    public static final String ACTION_TSH_NOTIFICATION = "ACTION_TSH_NOTIFICATION";
    private static final String TAG = "MyFirebaseMsgService";
    private static int m_notificationId = 10000;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The base service handles the message first, and the hybrid hand-off below then runs on
        // the same data for every message.
        super.onMessageReceived(message);

        Map<String, String> data  = message.getData();

        // The proxy and the in-game flag are set on the shared singleton for each message, so both
        // are in place before didReceiveRemoteNotifications runs.
        IGGTSHybrid.sharedInstance().setTSHCompactProxy(new OperationsSDKDefaultCompatProxy());
        IGGTSHybirdNotificationConfig notificationConfig = new IGGTSHybirdNotificationConfig();
        notificationConfig.setSmallIcon(R.drawable.icon_small);
        notificationConfig.setLargeIcon(R.drawable.app_icon_notification);
        // This matches the false returned by areNotificationsEnabledInGame in the handler below.
        IGGTSHybrid.sharedInstance().setNotificationsEnabledInGame(false);
        IGGTSHybrid.sharedInstance().didReceiveRemoteNotifications(getApplication(), data, notificationConfig);

    }

    @Override
    public IGGPushMessageHandler getIGGPushMessageHandler() {
        // A new handler is built on each call, with the app name as its title; its large icon
        // matches the one in the hybrid config above.
        return new IGGPushMessageHandler(getApplicationContext(), R.drawable.app_icon_notification) {
            @Override
            public String notificationTitle() {
                return MyFirebaseMessagingService.this.getApplicationContext().getString(R.string.app_name);
            }

            @Override
            public int notificationIcon() {
                return R.drawable.icon_small;
            }

            @Override
            public boolean areNotificationsEnabledInGame() {
                return false;
            }
        };
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // After the base class handles the token, it is also sent to AppsFlyer as the uninstall
        // token.
        AppsFlyerLib.getInstance().updateServerUninstallToken(this.getApplicationContext(), token);
    }

}
