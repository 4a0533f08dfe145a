package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The older GCM receiver's base: subclasses hand the received message to their message service.
 */
public abstract class IGGGcmBroadcastReceiver extends BroadcastReceiver {

    /**
     * Starts the service the intent names, which handles the message.
     */
    public static ComponentName startWakefulService(Context context, Intent intent) {
        return context.startService(intent);
    }
}
