package com.syvitia.sdk.push.base;

import android.content.Context;

import com.garbelix.sdk.misc.BaseMessageHandler;
import com.syvitia.sdk.push.IGGPushMessage;

/**
 * The SDK's push handlers (FCM, GeTui) on BaseMessageHandler: a message from this game's source is
 * shown (or sent to the message center) and marked delivered. The int of (Context, int) is the
 * large icon of the notification: IGGPushMessageHandler reads it as iconResId, the GeTui handler as
 * BaseMessageHandler's handlerType (the name its own base gave it), so it is kept in both.
 */
public abstract class BasePushHandler extends BaseMessageHandler {

    protected int iconResId;

    public BasePushHandler(Context context) {
        super(context);
    }

    public BasePushHandler(Context context, int iconResId) {
        super(context, iconResId);
        this.iconResId = iconResId;
    }

    public void handleMessage(IGGPushMessage message) {
        handlePushMessage(message);
    }

    public void dispatch(IGGPushMessage message) {
        handlePushMessage(message);
    }
}
