/*
 * Handles Firebase Cloud Messaging callbacks. For a data message, five fixed keys are copied into
 * an Intent's extras and passed to the handler that the subclass returns. New tokens are sent to
 * the mobile device service, but only once SDK modules are initialized.
 */
package com.syvitia.sdk.push;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.sdk.push.service.MobileDeviceService;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import java.util.Map;

public abstract class IGGFCMMessagingService extends FirebaseMessagingService {

    /**
     * 获取消息处理类
     * @return 消息处理类
     */
    public abstract IGGPushMessageHandler getIGGPushMessageHandler();

    private static final String TAG = "FirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogUtils.d(TAG, "Message data payload: " + remoteMessage.getData());
            
            Intent intent = new Intent();
            Bundle extras = new Bundle();
            final Map<String, String> data = remoteMessage.getData();

            // Only these five keys are copied, and other data entries are dropped. A key missing
            // from the map is stored as a null extra.
            extras.putString("msg", data.get("msg"));
            extras.putString("m_qid", data.get("m_qid"));
            extras.putString("m_display", data.get("m_display"));
            extras.putString("m_crm", data.get("m_crm"));
            extras.putString("m_source", data.get("m_source"));

            intent.putExtras(extras);

            // If the handler is null, the message is silently dropped.
            IGGPushMessageHandler igg = this.getIGGPushMessageHandler();
            if(igg != null)
                igg.handle(intent);
        }
    }
    /**
     * Called when a new token is generated; registers it if the SDK modules are initialized.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        LogUtils.d(TAG, "onNewToken");

        // A token that arrives before initialization is not stored here. The FCM push module later
        // reads the current token through Firebase when it fetches its registration id.
        if(ModulesManager.isInited()) {

            LogUtils.d(TAG, "isInited");

            MobileDeviceService mds = MiscFactory.getMobileDeviceService(getApplicationContext());
            // The token goes to the device service under the FCM push type string.
            mds.register(IGGPushType.FCM.toString(), token);
        }
    }
}
