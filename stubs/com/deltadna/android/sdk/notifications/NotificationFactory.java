/*
 * Stand-in for DeltaDNA's notification factory (the DeltaDNA notifications library is not served
 * by Maven Central): builds the notification of a DeltaDNA push from the builder the app's factory
 * has set up.
 */
package com.deltadna.android.sdk.notifications;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

public class NotificationFactory {

    protected final Context context;

    public NotificationFactory(Context context) {
        this.context = context;
    }

    public Notification create(NotificationCompat.Builder builder, NotificationInfo info) {
        return builder.build();
    }
}
