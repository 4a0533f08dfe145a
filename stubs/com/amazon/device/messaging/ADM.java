/*
 * Stand-in for Amazon Device Messaging (the library is not served by Maven Central): the device
 * supports ADM; startRegister() gives this install a registration id ("amzn1.adm-registration.v1."
 * + a random UUID, kept in the app's shared preferences "adm_stand_in") and hands it to the app's
 * ADM message service, startUnregister() drops it and tells the service. The service is reached as
 * ADM reaches it: an intent of action com.amazon.device.messaging.intent.REGISTRATION (extras
 * "registration_id" or "unregistered") started in this package; messages come with action
 * com.amazon.device.messaging.intent.RECEIVE and their data as extras (see ADMMessageHandlerBase).
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {

    public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";

    private final Context context;

    public ADM(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean isSupported() {
        return true;
    }

    public String getRegistrationId() {
        return preferences().getString("registration_id", null);
    }

    public void startRegister() {
        String id = getRegistrationId();
        if (id == null) {
            id = "amzn1.adm-registration.v1." + UUID.randomUUID();
            preferences().edit().putString("registration_id", id).apply();
        }
        send(new Intent(ACTION_REGISTRATION).putExtra("registration_id", id));
    }

    public void startUnregister() {
        String id = getRegistrationId();
        preferences().edit().remove("registration_id").apply();
        send(new Intent(ACTION_REGISTRATION).putExtra("unregistered", id));
    }

    private void send(Intent intent) {
        context.startService(intent.setPackage(context.getPackageName()));
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("adm_stand_in", Context.MODE_PRIVATE);
    }
}
