/*
 * Models one push message (text, message id, CRM info and display value) and turns it into a
 * broadcast and, in some cases, a system notification. Instances are built from a Bundle or from a
 * JSON object. notify broadcasts the message first, then shows a notification only for non-CRM
 * messages that have text and are not custom-handled. The notification opens the app's launch
 * activity with the message id and app state, and it is built by one of three paths chosen by SDK
 * level. The static counter m_notificationId is shared by all instances and gives each posted
 * notification its own id and request code.
 */
package com.GALRIVIK.unitylib.push;

import android.annotation.TargetApi;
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
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.GALRIVIK.unitylib.CommonConfig;
import com.GALRIVIK.unitylib.R;
import com.syvitia.sdk.push.IGGMessageMarker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class IGGPushMessage {
    private String messageId;
    private String msg;
    private String crmInfo;
    private String display;
	/**
	 * Shared by all instances and never reset here; it advances after each posted notification, so
	 * the first message uses id 0 and the second uses id 1.
	 */
	private static int m_notificationId = 0;
    private static final String TAG = "IGGPushMessage";

	public IGGPushMessage(String msg, String crm, String messageId, String display){
		this.msg = msg;
		this.crmInfo = crm;
		this.messageId = messageId;
		this.display = display;
	}

	/**
	 * A null bundle gives null; missing keys become null fields, whereas the JSON variant maps an
	 * absent "m_crm" or "m_display" to "".
	 */
	public static IGGPushMessage create(Bundle bundle){
		IGGPushMessage msg = null;
		if(bundle != null){
			String msgString = bundle.getString("msg");
			String crmString = bundle.getString("m_crm");
			String qidString = bundle.getString("m_qid");
			String displayString = bundle.getString("m_display");
			Log.d(TAG, "msg:" + msgString + ",crm:" + crmString + ",qid:" + qidString + ",display:" + displayString);
			msg = new IGGPushMessage(msgString, crmString, qidString, displayString);
		}
		return msg;
	}

	/**
	 * "msg" and "m_qid" are required: getString throws when either is missing, the catch block
	 * absorbs it, and null is returned. A null jsonObj also ends in null, through the caught
	 * exception.
	 */
	public static IGGPushMessage create(JSONObject jsonObj){
		String msgString = null;
		String crmString = null;
		String qidString = null;
		String displayString = null;
		IGGPushMessage msg = null;
		try {
			msgString = jsonObj.getString("msg");
			qidString = jsonObj.getString("m_qid");
			if (!jsonObj.isNull("m_crm")){
				crmString = jsonObj.getString("m_crm");
			}else {
				crmString = "";
			}
			if (!jsonObj.isNull("m_display")){
				displayString = jsonObj.getString("m_display");
			}else {
				displayString = "";
			}
			Log.d(TAG, "msg:" + msgString + ",crm:" + crmString + ",qid:" + qidString + ",display:" + displayString);
			msg = new IGGPushMessage(msgString, crmString, qidString, displayString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * The broadcast happens before the display check, so receivers also get CRM and custom-handled
	 * messages that never produce a notification.
	 */
	public void notify(Context context, boolean isCustomHandle, int icon, String title) {
		sendToMessageCenter(context);
		showNotificationIfNeed(context, isCustomHandle, icon, title);
	}

	/**
	 * Examples: crm "x" gives false whatever the text; crm "" with msg "Hi" and isCustom false
	 * gives true; an empty msg gives false.
	 */
	private boolean isShowNotification(boolean isCustom) {
		boolean isHasCRM = !TextUtils.isEmpty(this.crmInfo);
		// is crm message
		if (isHasCRM) {
			Log.w(TAG, "!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg) || isCustom");
			return false;
		}
		// is normal push or need custom handle
		if (TextUtils.isEmpty(this.msg) || isCustom) {
			Log.w(TAG, "!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg) || isCustom");
			return false;
		}
		return true;
	}

	@NonNull
	private Bundle getBundle(Context context) {
		Bundle temp = new Bundle();
		temp.putString("msg", this.msg);
		temp.putString("m_qid", this.messageId);
		temp.putString("m_display", this.display);
		temp.putString("m_crm", this.crmInfo);
		temp.putString("m_state", IGGMessageMarker.getAPPState(context));
		return temp;
	}

	private void showNotificationIfNeed(Context context, boolean isCustom, int icon, String title) {
		// Any exception while building or posting the notification is logged and swallowed, so
		// notify still returns normally after the broadcast.
		try {
			final boolean isNeed = isShowNotification(isCustom);
			if (isNeed) {
				showNotification(context, icon, title);
			}
		} catch (Exception e) {
			Log.e("Error","showNotificationIfNeed",e);
		}
	}

	/**
	 * Resolves the class named in the package's launch intent; if Class.forName fails, this
	 * returns null and showNotification returns without posting.
	 */
	private Class<?> getLaunchActivity(Context mContext) {
		String pkgName = mContext.getApplicationContext().getPackageName();
		String activityName = mContext.getPackageManager()
				.getLaunchIntentForPackage(pkgName).getComponent()
				.getClassName();
		Class<?> cls = null;
		try {
			cls = Class.forName(activityName);
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
		return cls;
	}

	/**
	 * send a notification and start the launch activity when it be clicked.
	 * @param context
	 */
	private void showNotification(Context context, int icon, String title) {
		Class<?> launchActivity = getLaunchActivity(context);
		if (launchActivity == null) {
			return;
		}
		Intent intent = new Intent(context, launchActivity);
		Bundle b = new Bundle();
		b.putString("messageId", messageId);
		b.putString("messageState", IGGMessageMarker.getAPPState(context));
		intent.putExtras(b);

		// CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the launch activity
		// already on the stack and delivers the new extras to it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Each message uses its notification id as request code, so each gets its own
		// PendingIntent with its own extras.
		PendingIntent mPendingIntent = PendingIntent.getActivity(context, m_notificationId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The message is marked on every SDK path, before any notification is built.
		IGGMessageMarker.onMessage(context, messageId, IGGMessageMarker.getAPPState(context));
		// SDK above 25 means API 26 or later, where a channel is required; that branch posts the
		// notification itself and returns, so the flag settings below apply only to older levels.
		if(Build.VERSION.SDK_INT > 25){
			notifyCompactForApi25(context,icon,title,mPendingIntent);
			return;
		}
		Notification notification = null;
		// API 20 to 25 use Notification.Builder; API 19 and lower take the reflection path.
		if(Build.VERSION.SDK_INT > 19){
			notification = getNotificationCompactForApi19(context,icon,title,mPendingIntent);
		}else{
			notification = getNotification(context,icon,title,mPendingIntent);
		}

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		NotificationManager mager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Post-increment posts with the same value used as the PendingIntent request code, then
		// advances the counter for the next message.
		mager.notify(m_notificationId++, notification);
	}

	@NonNull
	@TargetApi(16)
	private Notification getNotificationCompactForApi19(Context context, int icon, String title, PendingIntent mPendingIntent) {
		Resources resources = context.getResources();
		// The large icon is looked up by the resource name "app_icon" in the app's own package.
		Bitmap bmp = BitmapFactory.decodeResource(resources, resources.getIdentifier("app_icon", "drawable", context.getPackageName()));
		Notification.Builder builder = new Notification.Builder(context);
		builder.setWhen(System.currentTimeMillis())
				.setContentTitle(title)
				.setContentText(msg)
				.setSmallIcon(icon).setLargeIcon(bmp)
				.setContentIntent(mPendingIntent)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setAutoCancel(true);
		return builder.build();
	}

	@NonNull
	private Notification getNotification(Context context, int icon, String title, PendingIntent mPendingIntent) {
		// setLatestEventInfo is found at runtime by reflection; if that fails, the failure is
		// logged and the notification is returned with only its icon set.
		Notification notification = new Notification();
		notification.icon = icon;
		try {
			Method methodSetLatestEventInfo = notification.getClass()
					.getMethod("setLatestEventInfo", Context.class,
							CharSequence.class, CharSequence.class,
							PendingIntent.class);
			methodSetLatestEventInfo.invoke(notification, context, title, this.msg, mPendingIntent);
		}catch (NoSuchMethodException nsme) {
			Log.w(TAG, "Method not found", nsme);
		}catch (IllegalArgumentException iare) {
			Log.w(TAG, "Method not found", iare);
		} catch(IllegalAccessException iae)	{
			Log.w(TAG, "Method not found", iae);
		} catch(InvocationTargetException ite) {
			Log.w(TAG, "Method not found", ite);
		}
		return notification;
	}

	@TargetApi(Build.VERSION_CODES.O)
	private void notifyCompactForApi25(Context context, int icon, String title, PendingIntent mPendingIntent){
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel is created on every call; re-creating an existing channel with the same id
		// keeps its user-visible behaviour settings.
		String channelId = "1";
		NotificationChannel notificationChannel = new NotificationChannel(channelId, "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
		notificationChannel.enableLights(true);
		notificationChannel.setLightColor(Color.GREEN);
		notificationChannel.setShowBadge(true);
		notificationManager.createNotificationChannel(notificationChannel);
		// The large icon switches to the special variant when CommonConfig.IsSpecial() is true.
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon_notification);
		if(CommonConfig.IsSpecial()){
			bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon_notification_special);
		}
		Notification.Builder builder = new Notification.Builder(context,channelId);
		Resources resources = context.getResources();
		Bitmap defaultIcon = BitmapFactory.decodeResource(resources, resources.getIdentifier("app_icon", "drawable", context.getPackageName()));
		builder.setSmallIcon(icon) //设置图标
				.setLargeIcon(bmp)
				.setContentIntent(mPendingIntent) //设置PendingIntent
				.setContentTitle(title) //设置标题
				.setContentText(msg) //消息内容
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) // 设置声音
				.setAutoCancel(true) // 打开程序后图标消失
				.setNumber(1);
		Notification n = builder.build();

		notificationManager.notify(m_notificationId++, n);
	}


	/**
	 * Sends an implicit broadcast with this action, carrying the extras from getBundle, to every
	 * receiver registered for it.
	 */
	private void sendToMessageCenter(Context context) {
		Intent inent = new Intent();
		inent.setAction("action.IGGNotification_message_rceiver");
		inent.putExtras(getBundle(context));
		context.sendBroadcast(inent);
	}
}
