/*
 * Stand-in for Firebase Cloud Messaging's service base (the library is an AAR, not on Maven
 * Central as a jar). The app registers its subclass with the intent filter
 * com.google.firebase.MESSAGING_EVENT; a message is delivered by starting the service with an
 * intent of that action whose extras are the message's data (extra "from" = sender), a new token
 * by an intent of action com.google.firebase.messaging.NEW_TOKEN with extra "token". A test or the
 * example delivers by starting the service so (e.g. Robolectric.buildService(cls, intent)), or
 * calls onMessageReceived(new RemoteMessage(bundle)) on it.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            } else if (ACTION_MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
