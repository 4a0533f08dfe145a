/*
 * Stand-in for the GeTui push SDK's manager (the SDK is not served by Maven Central):
 * initialize() gives this install a client id (32 hex digits, kept in the app's shared preferences
 * "getui_stand_in") and hands it to the app's GeTui intent service, as GeTui does once it is
 * online: an intent of action GTIntentService.ACTION_CLIENT_ID with extra "cid", started in this
 * package (see GTIntentService for the intents it takes).
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences preferences = app.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
        String cid = preferences.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("cid", cid).apply();
        }
        app.startService(new Intent(GTIntentService.ACTION_CLIENT_ID)
                .setPackage(app.getPackageName())
                .putExtra("cid", cid));
    }
}
