/*
 * Turns the extras of an incoming push intent into an IGGPushMessage and tells it to notify, with
 * the title and small icon a subclass supplies.
 */
package com.GALRIVIK.unitylib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syvitia.sdk.push.IGGNotificationMessageCenter;

public abstract class IGGPushMessageHandler  {
    private static final String TAG = "IGGPushMessageHandler";
    private Context context;

    public IGGPushMessageHandler(Context context) {
        this.context = context;
    }

    public void handle(Intent intent) {
        Log.e(TAG, "IGGPushMessageHandler:onMessage");
        final Bundle data = intent.getExtras();//提取intent中的消息数据
        IGGPushMessage message = IGGPushMessage.create(data);
        if (message != null) {
            // The message center's isCustomHandle setting is passed as isCustom; when true, the
            // message is only broadcast and no status bar entry is posted.
            message.notify(context, IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(context), notificationIcon(), notificationTitle());
        }
    }

    protected abstract String notificationTitle();

    protected abstract int notificationIcon();
}
