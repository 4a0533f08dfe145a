/*
 * Receives Firebase Cloud Messaging messages and routes each one that carries a data payload down
 * one of two paths. When msg_from is "1", the message is tagged in local storage and passed to the
 * deltaDNA superclass, which builds its notifications through the factory that createFactory
 * returns. Every other data message has its msg, m_qid, m_display and m_crm values copied into an
 * Intent's extras and given to the handler a subclass supplies, which turns them into a push
 * message.
 */
package com.GALRIVIK.unitylib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.deltadna.android.sdk.notifications.NotificationFactory;
import com.deltadna.android.sdk.notifications.NotificationListenerService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.util.LocalStorage;

import java.util.Map;

public abstract class IGGFCMMessagingService extends NotificationListenerService {

    private static final String TAG = "FirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            Intent intent =  new  Intent ();
            Bundle bundle = new Bundle();
            Map<String,String> data =  remoteMessage.getData() ;
            String msgFrom = data.get("msg_from");

            // Messages from deltaDNA are handed to the deltaDNA listener
            if (msgFrom!=null&&msgFrom.equals("1")){
                Log.i(TAG ,"msgType:"+data.get("msg_type"));
                // The flag and msg_type are stored before the superclass call, so they are already
                // saved when the deltaDNA listener handles the message.
                LocalStorage storage = new LocalStorage(getApplicationContext(), "deltadna_file");
                storage.writeBoolean("deltadnaFlag", true);
                storage.writeString("deltadnaType", data.get("msg_type"));
                super.onMessageReceived(remoteMessage);
            }else{

                String msg = data.get("msg");
                String message_id = data.get("m_qid");
                String m_display = data.get("m_display");
                String m_crm = data.get("m_crm");

                // Keys absent from the payload are stored as null; a null msg later counts as
                // empty, so no status bar entry is shown for it.
                bundle.putString("msg",msg);
                bundle.putString("m_qid",message_id);
                bundle.putString("m_display",m_display);
                bundle.putString("m_crm",m_crm);
                intent.putExtras(bundle);

                // A null handler drops the message without any error.
                IGGPushMessageHandler handler = getIGGPushMessageHandler();
                if(handler != null){
                    handler.handle(intent);
                }
            }

        }
    }

    protected abstract IGGPushMessageHandler getIGGPushMessageHandler();

    @Override
    protected NotificationFactory createFactory(Context context) {
        NotificationFactory nf = new DeltaDNANotificationFactory(context);
        return nf;
    }
}
