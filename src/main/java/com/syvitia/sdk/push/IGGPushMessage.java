/*
 * Holds one push payload: the text, CRM info, queue id, display, source and icon. It can be parsed
 * from a Bundle or a JSONObject. notify first broadcasts the payload to
 * IGGNotificationMessageCenter, then posts a system notification only when shouldNotify allows it.
 * That check depends on an empty CRM string, non-empty text, no custom handling and the app's
 * foreground state. The notification is built by API level: a channel on 26 and up,
 * Notification.Builder on 20 to 25, and reflective setLatestEventInfo below that. Tapping it opens
 * the app's launcher activity with the message id.
 */
package com.syvitia.sdk.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;
import com.syvitia.util.Utils;
import com.syvitia.util.backgroundcheck.SDKBackgroundUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import org.json.JSONObject;

public class IGGPushMessage
{
    private static final String TAG = "IGGPushMessage";

    protected String msg;

    /**
     * A non-empty value sends the broadcast to the TSNative listener and suppresses the system
     * notification.
     */
    protected String crmInfo;

    /**
     * Sent as m_qid in the broadcast and as the messageId extra to the launched activity.
     */
    protected String messageId;
    protected String display;
    protected String source;

    /** 消息图标资源id */
    protected int iconResId;

    /**
     * When true, shouldNotify skips the running and foreground checks and always allows the
     * notification.
     */
    protected boolean notificationsEnabledInGame = false;

    public IGGPushMessage(int iconResId, String msg, String crmInfo, String messageId, String display, String source)
    {
        this.msg = msg;
        this.crmInfo = crmInfo;
        this.messageId = messageId;
        this.display = display;
        this.iconResId = iconResId;
        this.source = source;
    }

    /**
     * A null bundle yields null; keys missing from the bundle become null fields, unlike the JSON
     * path, which fills in "".
     */
    public static IGGPushMessage create(Bundle bundle, int iconResId)
    {
        IGGPushMessage message = null;
        if (bundle != null)
        {
            String msg = bundle.getString("msg");
            String crmInfo = bundle.getString("m_crm");
            String messageId = bundle.getString("m_qid");
            String display = bundle.getString("m_display");
            String source = bundle.getString("m_source");
            LogUtils.d(TAG, "msg:" + msg + ",crm:" + crmInfo + ",qid:" + messageId + ",display:" + display + ",source:" + source);
            message = new IGGPushMessage(iconResId, msg, crmInfo, messageId, display, source);
        }
        return message;
    }

    /**
     * msg and m_qid are required and produce null when absent or JSON null; the other fields
     * default to "". Any exception, including one from a null json, is logged, and the method
     * returns null.
     */
    public static IGGPushMessage create(JSONObject json, int iconResId)
    {
        IGGPushMessage message = null;
        try
        {
            if (json.isNull("msg"))
            {
                LogUtils.e(TAG, "The data is illegal. msg not found.");
                return null;
            }
            if (json.isNull("m_qid"))
            {
                LogUtils.e(TAG, "The data is illegal. m_qid not found.");
                return null;
            }
            String msg = json.getString("msg");
            String messageId = json.getString("m_qid");
            String crmInfo = json.isNull("m_crm") ? "" : json.getString("m_crm");
            String display = json.isNull("m_display") ? "" : json.getString("m_display");
            String source = json.isNull("m_source") ? "" : json.getString("m_source");
            LogUtils.d(TAG, "msg:" + msg + ",crm:" + crmInfo + ",qid:" + messageId + ",display:" + display);
            message = new IGGPushMessage(iconResId, msg, crmInfo, messageId, display, source);
        } catch (Exception e)
        {
            LogUtils.e(TAG, "", e);
        }
        return message;
    }

    /**
     * Each call draws a fresh value from 0 to 49999, so the PendingIntent request code and the
     * notification id in showNotification come from separate draws.
     */
    protected int generateNotificationId()
    {
        Random random = new Random();
        int randomIntValue = random.nextInt(50000);
        LogUtils.i(TAG, "randomIntValue:" + randomIntValue);
        return randomIntValue;
    }

    /**
     * Used for API 20 to 25. A non-positive iconResId falls back to the application icon for the
     * large icon, while the small icon always comes from iconResourceId.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected Notification buildNotification(Context context, int iconResourceId, String title, PendingIntent contentIntent)
    {
        Bitmap largeIconBitmap;
        if (this.iconResId <= 0)
        {
            largeIconBitmap = Utils.getApplicationIconBitmap(context);
        }
        else
        {
            largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), this.iconResId);
        }
        Notification.Builder builder = new Notification.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(iconResourceId)
                .setLargeIcon(largeIconBitmap)
                .setContentIntent(contentIntent);
        Notification notification = builder.build();
        return notification;
    }

    /**
     * The keys must match those that IGGNotificationMessageCenter's receiver reads; m_state
     * records the app state at send time.
     */
    @NonNull
    protected Bundle buildExtras(Context context)
    {
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        bundle.putString("m_qid", messageId);
        bundle.putString("m_display", display);
        bundle.putString("m_crm", crmInfo);
        bundle.putString("m_state", IGGMessageMarker.getAPPState(context));
        return bundle;
    }


    /**
     * Creates channel "1" on every call before posting. Auto-cancel is set through the builder
     * here, whereas the pre-26 path sets it through flags after building.
     */
    @TargetApi(26)
    protected void showChannelNotification(Context context, int iconResource, String title, PendingIntent contentIntent){

        Notification.Builder builder;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel("1", "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        channel.setShowBadge(true);
        notificationManager.createNotificationChannel(channel);

        builder = new Notification.Builder(context, "1");
        Bitmap largeIconBitmap;
        if (this.iconResId <= 0)
        {
            largeIconBitmap = Utils.getApplicationIconBitmap(context);
        }
        else
        {
            largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), this.iconResId);
        }
        builder.setSmallIcon(iconResource)
                .setLargeIcon(largeIconBitmap)
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentText(msg)
                .setNumber(1);

        notificationManager.notify(generateNotificationId(), builder.build());

    }

    /**
     * If reflection fails, the failure is only logged, and the returned notification carries just
     * the small icon, with no title, text or intent.
     */
    @NonNull
    protected Notification buildLegacyNotification(Context context, int iconResourceId, String title, PendingIntent contentIntent)
    {
        Notification notification = new Notification();
        notification.icon = iconResourceId;
        try
        {
            Method method = notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
            method.invoke(notification, context, title, msg, contentIntent);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e1)
        {
            LogUtils.w(TAG, "Method not found", e1);
        }

        return notification;
    }

    protected void showNotification(Context context, int iconResourceId, String title)
    {
        /*
          打开应用的Activity
         */
        Class<?> launchActivity;
        // With no resolvable launcher class, no notification is posted at all.
        if ((launchActivity = this.getLaunchActivity(context)) == null)
        {
            return;
        }
        LogUtils.d(TAG, "launchActivity:" + launchActivity.getName());
        /*
          打开Activity传递消息参数 m_qid
         */
        Intent intent = new Intent(context, launchActivity);
        Bundle args = new Bundle();
        args.putString("messageId", this.messageId); // 消息id参数
        args.putString("messageState", IGGMessageMarker.getAPPState(context));
        intent.putExtras(args);
        // SINGLE_TOP with CLEAR_TOP reuses an existing launcher instance at the top and clears
        // activities above it, rather than stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_IMMUTABLE is only defined from API 23. FLAG_UPDATE_CURRENT replaces the extras of a
        // matching pending intent with this message's extras.
        int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent launchIntent = PendingIntent.getActivity(context, generateNotificationId(), intent, pendingFlags);
        // Greater than N_MR1 means API 26 and up, where a channel is mandatory.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
        {
            showChannelNotification(context, iconResourceId, title, launchIntent);
        } else {
            Notification notification;
            // Greater than KITKAT means API 20 and up.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            {
                notification = this.buildNotification(context, iconResourceId, title, launchIntent);
            } else
            {
                notification = this.buildLegacyNotification(context, iconResourceId, title, launchIntent);
            }
            // Both pre-26 builders leave these flags unset, so they are applied here after
            // building.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_LIGHTS;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 通过通知管理器来发起通知
            notificationManager.notify(generateNotificationId(), notification);
        }
    }

    protected void notifyIfNeeded(Context context, boolean isCustom, int iconResourceId, String title) {
        if (shouldNotify(context, isCustom)) {
            showNotification(context, iconResourceId, title);
        }
    }

    /**
     * Example: with crm "", msg "hi", isCustom false and notificationsEnabledInGame false, the
     * method returns false when the app runs in the foreground and true when it is not running or
     * is in the background. Any exception during that check returns false.
     */
    protected boolean shouldNotify(Context context, boolean isCustom) {
        // 不是TS的推送消息，并且不是自定义消息，才进行处理。
        if (TextUtils.isEmpty(crmInfo) && !TextUtils.isEmpty(msg) && !isCustom) {
            LogUtils.i(TAG, "notificationsEnabledInGame: " + notificationsEnabledInGame);
            // notificationsEnabledInGame=true 时可直接显示通知。
            if (notificationsEnabledInGame) {
                return true;
            } else {
                try {
                    boolean appRun = DeviceUtil.isAPPRun(context);
                    LogUtils.d(TAG, "isAPPRun: " + appRun);
                    return !appRun || !SDKBackgroundUtil.isIGGSDKAppInForeground(context);
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                    return false;
                }
            }
        } else {
        LogUtils.w(TAG, "!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg) || isCustom");
            return false;
        }
    }

    public String getCrmInfo()
    {
        return crmInfo;
    }

    public String getDisplay()
    {
        return this.display;
    }

    /**
     * Resolves the class from the package's launch intent; if Class.forName fails, the error is
     * logged, and null is returned, which showNotification treats as a reason to skip.
     */
    public Class<?> getLaunchActivity(Context context)
    {
        final String packageName = context.getApplicationContext().getPackageName();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        String className = launchIntent.getComponent().getClassName();
        Class<?> launchActivity = null;
        try
        {
            launchActivity = Class.forName(className);
        } catch (Exception e)
        {
            LogUtils.e(TAG, "", e);
        }
        return launchActivity;
    }

    public String getMessageId()
    {
        return messageId;
    }

    public String getMsg()
    {
        return msg;
    }

    public String getSource() {
        return source;
    }

    public boolean isNotificationsEnabledInGame() {
        return notificationsEnabledInGame;
    }

    /**
     * An empty source or "0" counts as targeted; any other value, such as "1", returns false.
     */
    public boolean isTargetSource() {
        if (TextUtils.isEmpty(source)) {
            LogUtils.d(TAG, "source is null.");
            return true;
        }
        if ("0".equals(source)) {
            LogUtils.d(TAG, "source is " + source);
            return true;
        }
        LogUtils.d(TAG, "source is " + source + ", ignore.");
        return false;
    }

    /**
     * The broadcast is always sent first, even when shouldNotify later suppresses the system
     * notification.
     */
    public void notify(Context context, boolean isCustom, int iconResourceId, String title) {
        sendToMessageCenter(context);
        notifyIfNeeded(context, isCustom, iconResourceId, title);
    }

    public void sendToMessageCenter(Context context) {
        Intent intent = new Intent();
        intent.setAction(IGGNotificationMessageCenter.ACTION_CODE_RECEIVER);
        // Restricting the broadcast to this package matches the not-exported or
        // permission-protected registration of the receiver.
        intent.setPackage(context.getPackageName());
        intent.putExtras(buildExtras(context));
        context.sendBroadcast(intent);
    }

    public void setNotificationsEnabledInGame(boolean notificationsEnabledInGame) {
        this.notificationsEnabledInGame = notificationsEnabledInGame;
    }
}
