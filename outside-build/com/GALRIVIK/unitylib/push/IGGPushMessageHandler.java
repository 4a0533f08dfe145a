/*
 * Turns an incoming push Intent into an IGGPushMessage and asks it to notify, using the title and
 * icon that a subclass provides. The custom-handle setting is read from the notification message
 * center but only logged; notify is always called with false, so whether a notification is shown
 * depends only on the message content.
 */
package com.GALRIVIK.unitylib.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvitia.sdk.push.IGGNotificationMessageCenter;

public abstract class IGGPushMessageHandler {
	private static final String TAG = "IGGPushMessageHandler";
	private Context context;

	public IGGPushMessageHandler(Context ctx) {
		context = ctx;
	}

	protected abstract String notificationTitle();
	protected abstract int notificationIcon();

	public void handle(Intent intent) {
		Log.e(TAG, "IGGPushMessageHandler:onMessage");
		if (this.context == null) {
			Log.e(TAG, "context is null!");
		} else {
			Log.d(TAG, "context is not null!");
			try {
				boolean result = IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(context);
				Log.d(TAG, "result:" + result);
			}catch (Exception e) {
				Log.e(TAG,"",e);
			}


		}
		// Null extras give a null message, and then nothing is broadcast or shown.
		IGGPushMessage msg = IGGPushMessage.create(intent.getExtras());
		if (msg != null) {
			msg.notify(context, false, this.notificationIcon(), this.notificationTitle());
		}
	}
}
