/*
 * Adjusts deltaDNA notifications before the base factory builds them. It picks the large icon and
 * the small-icon resource name according to CommonConfig.IsSpecial() and sets the default
 * notification sound. The small icon is resolved by name at runtime, as either "icon_small" or
 * "icon_small_special".
 */
package com.GALRIVIK.unitylib;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.deltadna.android.sdk.notifications.NotificationFactory;
import com.deltadna.android.sdk.notifications.NotificationInfo;

public class DeltaDNANotificationFactory extends NotificationFactory {

    public DeltaDNANotificationFactory(final Context context) {
        super(context);

    }

    @Nullable
    @Override
    public Notification create(
            final NotificationCompat.Builder builder,
            final NotificationInfo info
    ) {
        String iconName = "icon_small";
        if (CommonConfig.IsSpecial()) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon_notification_special));
            iconName = "icon_small_special";

        } else {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon_notification));
        }
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getIdentifier returns 0 when no drawable has that name, so the app package must contain
        // the chosen drawable.
        int icon = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

        builder.setSmallIcon(icon);
        return super.create(builder,info);
    }
}
