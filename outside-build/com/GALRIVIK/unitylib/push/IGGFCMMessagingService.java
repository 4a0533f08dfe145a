/*
 * Receives Firebase Cloud Messaging messages and routes each one that has a data payload down one
 * of two paths. When the payload's "msg_from" equals "1", it saves a flag and the "msg_type" value
 * to local storage, then passes the message to the deltaDNA base service, whose notifications are
 * built by DeltaDNANotificationFactory. Any other data payload has four message fields copied into
 * an Intent and handed to the handler that a subclass supplies. Messages with an empty data map
 * are only logged.
 */
package com.GALRIVIK.unitylib.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.GALRIVIK.unitylib.DeltaDNANotificationFactory;
import com.deltadna.android.sdk.notifications.NotificationFactory;
import com.deltadna.android.sdk.notifications.NotificationListenerService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.util.LocalStorage;

import java.util.Map;

public abstract class IGGFCMMessagingService extends NotificationListenerService {

    private static final String TAG = "FirebaseMsgService";

    /**
     * Subclasses supply the handler for non-deltaDNA payloads; if it returns null, those payloads
     * are logged and then dropped.
     */
    protected abstract IGGPushMessageHandler getIGGPushMessageHandler();

    @Override
    protected NotificationFactory createFactory(Context context) {
        // Replaces the base service's factory so that deltaDNA notifications get this app's icons
        // and sound.
        return new DeltaDNANotificationFactory(context);
    }
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            Map<String, String> msgData = remoteMessage.getData();
            String from = msgData.get("msg_from");
            // Checking for null first sends a payload without "msg_from" to the else branch; only
            // the exact string "1" counts as deltaDNA.
            if (from != null && from.equals("1")) {
                //deltaDNA
                Log.i(TAG, "msgType:" + msgData.get("msg_type"));


                // The flag and type go into the "deltadna_file" store before the base class
                // handles the message; a missing "msg_type" is written as null.
                LocalStorage storage = new LocalStorage(getApplicationContext(),"deltadna_file");
                storage.writeBoolean("deltadnaFlag",true);
                storage.writeString("deltadnaType",msgData.get("msg_type"));
                super.onMessageReceived(remoteMessage);
            }else{
                // Absent keys become null extras; IGGPushMessage.create(Bundle) reads back these
                // same four keys.
                bundle.putString("msg", msgData.get("msg"));
                bundle.putString("m_qid", msgData.get("m_qid"));
                bundle.putString("m_display", msgData.get("m_display"));
                bundle.putString("m_crm", msgData.get("m_crm"));
                intent.putExtras(bundle);
                IGGPushMessageHandler handler = getIGGPushMessageHandler();
                if (handler != null) {
                    handler.handle(intent);
                }
            }
        }
    }


}
