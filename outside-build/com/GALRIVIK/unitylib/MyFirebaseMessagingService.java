/*
 * Concrete FCM service that supplies the push handler for non-deltaDNA messages and forwards
 * refreshed tokens. Each handler it returns uses the app name as title and a small icon chosen by
 * CommonConfig.IsSpecial(), and the base handler's handle flow passes these to IGGPushMessage. The
 * handler also carries generateNotification, which posts its own status bar entry that opens a
 * given activity class only while the app is in the background; in the foreground it only updates
 * message state.
 */
package com.GALRIVIK.unitylib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.syvitia.sdk.push.IGGMessageMarker;
import com.syvitia.util.DeviceUtil;

import java.lang.reflect.InvocationTargetException;

public class MyFirebaseMessagingService extends IGGFCMMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Counter private to this class and separate from IGGPushMessage's; it supplies both the
     * PendingIntent request code and the notification id, advancing after each post.
     */
    private static int m_notificationId = 0;

    @Override
    protected IGGPushMessageHandler getIGGPushMessageHandler(){
        // A new handler is built on every call, bound to the application context rather than the
        // service.
        return new IGGPushMessageHandler(getApplicationContext()){

            @Override
            protected String notificationTitle() {
                return getApplicationContext().getString(R.string.app_name);
            }

            @Override
            protected int notificationIcon() {
                int drawableID = R.drawable.icon_small;
                if (CommonConfig.IsSpecial()){
                    drawableID = R.drawable.icon_small_special;
                }
                return drawableID;
            }

            protected void generateNotification(Context context, String msg, String messageId, String m_state, Class<?> pushClass) {
                Intent intent =  new  Intent (context, pushClass);
                Bundle bundle = new Bundle();
                bundle.putString("messageId", messageId);
                bundle.putString("messageState", m_state);
                intent.putExtras(bundle);
                intent.setFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP | Intent. FLAG_ACTIVITY_SINGLE_TOP); //清除目标Activity之上的所有Activity
                // In the foreground the state is updated and the message recorded, and the method
                // returns before any notification is built.
                if (DeviceUtil.isAppInForeground(context)) {
                    Log.e("Unity", "GCM onMessageUpdateState");
                    IGGMessageMarker.onMessageUpdateState(intent);
                    IGGMessageMarker.onMessage(intent);
                    return;
                }


                Resources res = context.getResources();
                // drawableID first holds the app_icon resource, used only to decode the large
                // icon; each builder branch then reassigns it to icon_small or icon_small_special
                // for the small icon, so the decode must come before that reassignment.
                int drawableID = res.getIdentifier("app_icon","drawable", context.getPackageName());
                String contentTitle = notificationTitle();

                // The request code follows the notification id, so each visible entry keeps its own
                // PendingIntent and opens with the extras of its own message.
                PendingIntent contentIntent = PendingIntent. getActivity( context, m_notificationId,  intent,  PendingIntent. FLAG_UPDATE_CURRENT );
                IGGMessageMarker.onMessage(intent);
                int currentApiVersion = Build.VERSION.SDK_INT;
                Notification notification = null;
                // Same split as IGGPushMessage: API 26 and up post through channel "1" and return,
                // API 20 to 25 use Notification.Builder, and older versions use the reflective
                // setLatestEventInfo call.
                if(currentApiVersion > Build.VERSION_CODES.N_MR1) {
                    NotificationManager mNotificationManager = (NotificationManager)  context.getSystemService( Context.NOTIFICATION_SERVICE ) ;
                    String id = "1";
                    String name="Channel1";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel =  new NotificationChannel (id, name, importance);
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color. GREEN );
                    mChannel.setShowBadge(true);
                    mNotificationManager.createNotificationChannel(mChannel);
                    Notification.Builder builder = new Notification.Builder(context,id);
                    String largeIconName = "icon_small";
                    if (CommonConfig.IsSpecial()){
                        largeIconName = "icon_small_special";
                    }
                    Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), drawableID);
                    // getIdentifier returns 0 when no drawable has that name.
                    drawableID = res.getIdentifier(largeIconName,"drawable", context.getPackageName());
                    builder.setSmallIcon(drawableID)
                            .setLargeIcon(largeIcon)
                            .setContentIntent(contentIntent)
                            .setContentTitle(contentTitle)
                            .setContentText(msg)
                            .setAutoCancel(true)
                            .setNumber(1)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    mNotificationManager.notify(m_notificationId++, builder.build());
                    return;
                }
                if(currentApiVersion > Build.VERSION_CODES.KITKAT){
                    String largeIconName = "icon_small";
                    if (CommonConfig.IsSpecial()){
                        largeIconName = "icon_small_special";
                    }
                    Bitmap largeIcon = BitmapFactory.decodeResource(res, drawableID);
                    drawableID = res.getIdentifier(largeIconName,"drawable", context.getPackageName());
                    notification = new Notification.Builder(context)
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle(contentTitle)
                            .setContentText(msg)
                            .setSmallIcon(drawableID)
                            .setLargeIcon(largeIcon)
                            .setContentIntent(contentIntent)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .build();
                } else{
                    // On this legacy path drawableID is still app_icon, so it serves as the small
                    // icon too.
                    notification = new Notification();
                    notification.icon = drawableID;
                    try {
                        // If the reflective call fails, only the warning is logged and the entry
                        // is posted with just its icon.
                        notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class,
                                PendingIntent.class).invoke(notification, context, contentTitle, msg, contentIntent);
                    } catch ( NoSuchMethodException  | IllegalAccessException
                            | IllegalArgumentException | InvocationTargetException e) {
                        Log.w(TAG, "Method not found", e);
                    }
                }
                // Applies to the two pre-channel branches only; the API 20 to 25 builder sets no
                // auto cancel itself, so this flag provides it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults = Notification.DEFAULT_LIGHTS;
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(m_notificationId ++, notification);
            }
        };
    }

    @Override
    public void onNewToken(String token) {
        // The superclass handling runs first, then the new token is registered with AppsFlyer for
        // uninstall tracking.
        super.onNewToken(token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }

}
