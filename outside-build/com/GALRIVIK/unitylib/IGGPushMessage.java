/*
 * Models one push message (text, CRM info, id, display value) and delivers it in two steps that
 * notify runs in order. First a broadcast with action "action.IGGNotification_message_rceiver"
 * carries all fields plus the app state to the message center. Then, only for a non-CRM message
 * with text and no custom handling, a status bar notification is posted that opens the app's
 * launcher activity. The notification is built one of three ways by API level, and a counter
 * shared by all instances gives each posted entry its own id and PendingIntent request code.
 * Instances come from the two create factories, fed by a Bundle or a JSON object.
 */
package com.GALRIVIK.unitylib;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.push.IGGMessageMarker;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

public class IGGPushMessage {
    private static final String TAG = "IGGPushMessage";
    private String msg;
    private String crmInfo;
    private String messageId;
    private String display;
    /**
     * Shared by every instance; read as the PendingIntent request code, then used as the
     * notification id and incremented after posting, so the first entry gets 0 and the next gets
     * 1.
     */
    private static int m_notificationId = 0;

    public IGGPushMessage(String msg, String crmInfo, String messageId, String display) {
        this.msg = msg;
        this.crmInfo = crmInfo;
        this.messageId = messageId;
        this.display = display;
    }

    /**
     * 远程推送的消息传递到服务 再由服务通过处理显示到系统状态栏和通知消息中心
     * @param context
     * @param isCustom
     * @param drawableID
     * @param contentTitle
     */
    public void notify(Context context, boolean isCustom, int drawableID, String contentTitle) {
        // The broadcast is sent before any status bar work, so the message center gets the message
        // even when no entry is shown or building one throws.
        sendToMessageCenter(context);
        showNotificationIfNeed(context, isCustom, drawableID, contentTitle);
    }

    private void sendToMessageCenter(Context context) {
        Intent intent = new Intent();
        intent.setAction("action.IGGNotification_message_rceiver");
        intent.putExtras(getBundle(context));
        context.sendBroadcast(intent);
    }

    private void showNotificationIfNeed(Context context, boolean isCustom, int drawableID, String contentTitle) {
        // Any exception from building or posting the notification is logged here and not passed to
        // the caller of notify.
        try {
            if (isShowNotification(isCustom)) {
                showNotification(context, drawableID, contentTitle);
            }
        } catch (Exception e) {
            Log.e("Error",e.toString());
        }
    }

    /**
     * 通知状态栏判断
     * @param isCustom
     * @return
     */
    private boolean isShowNotification(boolean isCustom) {
        // Example: crmInfo "" or null, msg "Hi" and isCustom false give true; any non-empty
        // crmInfo, an empty or null msg, or isCustom true gives false, and only the broadcast
        // happens.
        if (TextUtils.isEmpty(crmInfo) && !TextUtils.isEmpty(msg) && !isCustom) {
            return true;
        }

        Log.w(TAG,"!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg) || isCustom");
        return false;
    }

    /**
     * 把自已要放到通知状态栏中找 需要就种情况改一下
     * 循环加id处理是为了可以同时显示多个消息，如果不想同时显示多个状态栏通知那可以不加或自已做处理
     * @param context
     * @param drawableID
     * @param contentTitle
     */
    private void showNotification(Context context,int drawableID,String contentTitle) {
        Class<?> pushClass = getLaunchActivity(context);
        // With no resolvable launcher class nothing is posted, though the broadcast was already
        // sent.
        if (pushClass == null) {
            return;
        }

        Intent intent =  new  Intent (context, pushClass);
        Bundle bundle = new Bundle();
        bundle.putString("messageId", messageId);
        // messageId and messageState are the extras the launcher activity receives when the entry
        // is tapped.
        bundle.putString("messageState", IGGMessageMarker.getAPPState(context));
        intent.putExtras(bundle);
        intent.setFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP | Intent. FLAG_ACTIVITY_SINGLE_TOP); //清除目标Activity之上的所有Activity

        // The request code follows the notification id, so each visible entry keeps its own
        // PendingIntent and opens with the extras of its own message.
        PendingIntent contentIntent = PendingIntent. getActivity( context, m_notificationId,  intent,  PendingIntent. FLAG_UPDATE_CURRENT );
        // IGGMessageMarker receives the same intent, with its messageId and messageState extras,
        // whichever branch below posts the entry.
        IGGMessageMarker.onMessage(intent);

        int currentApiVersion = Build.VERSION.SDK_INT;
        Notification notification = null;
        // N_MR1 is API 25, so API 26 and up take the channel path, which posts on its own and
        // returns; API 20 to 25 use Notification.Builder, and API 19 and below use the reflective
        // legacy builder.
        if(currentApiVersion > Build.VERSION_CODES.N_MR1) {
            notifyCompactForApi25(context, drawableID, contentTitle, contentIntent);
            return;
        }
        if(currentApiVersion > Build.VERSION_CODES.KITKAT){
            notification = getNotificationCompactForApi19(context, drawableID, contentTitle, contentIntent);
        }else{
            notification = getNotification(context, drawableID, contentTitle, contentIntent);
        }

        // Both pre-channel branches get auto cancel and lights here; assigning defaults leaves
        // only DEFAULT_LIGHTS in that field.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_LIGHTS;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(m_notificationId ++, notification);
    }

    @NonNull
    private Notification getNotification(Context context, int drawableID, String contentTitle, PendingIntent contentIntent) {
        Notification notification = new Notification();
        notification.icon = drawableID;
        try {
            // setLatestEventInfo is looked up by reflection so this compiles against SDKs that
            // lack it; if the lookup or call fails, the warning is logged and the notification is
            // returned with only its icon set.
            notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class,
                    PendingIntent.class).invoke(notification, context, contentTitle, msg, contentIntent);
        } catch ( NoSuchMethodException  | IllegalAccessException
                 | IllegalArgumentException | InvocationTargetException e) {
            Log.w(TAG, "Method not found", e);
        }
        return notification;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification getNotificationCompactForApi19(Context context, int drawableID, String contentTitle, PendingIntent contentIntent) {
        Resources res = context.getResources();
        // The large icon is the drawable named app_icon, found by name at run time rather than
        // through R.
        Bitmap largeImage = BitmapFactory.decodeResource(res,res.getIdentifier("app_icon","drawable", context.getPackageName()));
        return new Notification.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(contentTitle)
                .setContentText(msg)
                .setSmallIcon(drawableID)
                .setLargeIcon(largeImage)
                .setContentIntent(contentIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .build();
    }


    @TargetApi(Build.VERSION_CODES.O)
    private void notifyCompactForApi25(Context context, int drawableID, String contentTitle, PendingIntent contentIntent) {

        NotificationManager mNotificationManager = (NotificationManager)  context.getSystemService( Context.NOTIFICATION_SERVICE ) ;
        // Every call registers channel id "1", so all entries from this path share one channel.
        String id = "1";
        String name="Channel1";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel =  new NotificationChannel (id, name, importance);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color. GREEN );
        mChannel.setShowBadge(true);
        mNotificationManager.createNotificationChannel(mChannel);

        Bitmap defaultLargeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon_notification);
        // The large icon switches to the special variant when CommonConfig.IsSpecial() is true;
        // the small icon is the drawableID the caller passed.
        Bitmap largeIcon = CommonConfig.IsSpecial() ?
                BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon_notification_special) : defaultLargeIcon;

        Notification.Builder builder = new Notification.Builder(context,id);
        Resources res = context.getResources();
        Bitmap notLargeImage = BitmapFactory.decodeResource(res,res.getIdentifier("app_icon","drawable", context.getPackageName()));
        builder.setSmallIcon(drawableID)
                .setLargeIcon(largeIcon)
                .setContentIntent(contentIntent)
                .setContentTitle(contentTitle)
                .setContentText(msg)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .setNumber(1);
        // Uses and advances the same static counter as the older-API path.
        mNotificationManager.notify(m_notificationId++, builder.build());
    }

    @NonNull
    private Bundle getBundle(Context context) {
        final Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        bundle.putString("m_qid", messageId);
        bundle.putString("m_display", display);
        bundle.putString("m_crm", crmInfo);
        bundle.putString("m_state", IGGMessageMarker.getAPPState(context));
        return bundle;
    }

    /**
     * 获取合适的活动类进行跳转
     * @param context
     * @return
     */
    private Class<?> getLaunchActivity(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        String className = launchIntent.getComponent().getClassName();
        Class<?> pushClass = null;
        try {
            pushClass = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pushClass;
    }

    /**
     * Returns null only when data is null; missing keys become null fields rather than errors, and
     * a null msg later stops the status bar entry.
     */
    public static IGGPushMessage create(Bundle data) {
        IGGPushMessage pushMessage = null;
        if (data != null) {
            String msg = data.getString("msg");
            String m_crm = data.getString("m_crm");
            String message_id = data.getString("m_qid");
            String m_display = data.getString("m_display");
            Log.d(TAG, "msg:" + msg + ",crm:" + m_crm + ",qid:" + message_id+ ",display:" + m_display);
            pushMessage = new IGGPushMessage(msg, m_crm, message_id, m_display);
        }
        return pushMessage;
    }

    /**
     * msg and m_qid are required. If either is absent, or data is null, the exception is caught
     * and null is returned. A missing m_crm becomes "", which still allows a status bar entry, and
     * so does a missing m_display.
     */
    public static IGGPushMessage create(JSONObject data) {
        IGGPushMessage pushMessage = null;
        try {
            String msg = data.getString("msg");
            String m_qid = data.getString("m_qid");
            String m_crm = "";
            // isNull is true for both an absent key and a JSON null, so either one leaves the
            // empty string.
            if (!data.isNull("m_crm")) {
                m_crm = data.getString("m_crm");
            }
            String m_display = "";
            if (!data.isNull("m_display")) {
                m_display = data.getString("m_display");
            }
            Log.d(TAG, "msg:" + msg + ",crm:" + m_crm + ",qid:" + m_qid+ ",display:" + m_display);
            pushMessage = new IGGPushMessage(msg, m_crm, m_qid, m_display);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pushMessage;
    }
}
