/*
 * Base for push handlers. handlePushMessage drops null messages and messages that are not from the
 * target source. It then asks the generateNotification hook whether the subclass opened the
 * message itself. If it did not, the message builds a notification from the subclass's icon, title
 * and flags; if it did, the message goes to the message center. In both cases the message is then
 * recorded with IGGMessageMarker. Subclasses must supply the icon and title; the other hooks
 * return false by default.
 */
package com.garbelix.sdk.misc;

import android.content.Context;

import com.syvitia.sdk.push.IGGMessageMarker;
import com.syvitia.sdk.push.IGGPushMessage;
import com.syvitia.util.LogUtils;

public abstract class BaseMessageHandler {

    public static final String TAG = "BaseMessageHandler";

    public Context context;

    public int handlerType;

    public BaseMessageHandler(Context context, int handlerType) {
        this.context = context;
        this.handlerType = handlerType;
    }

    public BaseMessageHandler(Context context) {
        this.context = context;
        this.handlerType = 0;
    }

    public void handlePushMessage(final IGGPushMessage pushMessage) {
        if (pushMessage == null) {
            LogUtils.d(TAG, "pushMessage is null");
            return;
        }

        if (!pushMessage.isTargetSource()) {
            return;
        }

        // Default app state, kept when getAPPState throws inside the try.
        String appState = "2";
        Class<?> linkingActivity = null;
        try {
            appState = IGGMessageMarker.getAPPState(context);
            linkingActivity = pushMessage.getLaunchActivity(context);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        // True means the subclass handled display, so no system notification is posted.
        boolean isOpenNow = generateNotification(context, pushMessage.getMsg(), pushMessage.getMessageId(), appState, linkingActivity);
        if (!isOpenNow) {
            LogUtils.d(TAG, "generateNotification false");
            pushMessage.setNotificationsEnabledInGame(this.areNotificationsEnabledInGame());
            pushMessage.notify(context, this.isCustomHandle(), this.notificationIcon(), this.notificationTitle());
        }
        else {
            LogUtils.d(TAG, "sendToMessageCenter");
            pushMessage.sendToMessageCenter(context);
        }
        // This second getAPPState call is outside the try, so an exception here propagates to the
        // caller.
        IGGMessageMarker.onMessage(context, pushMessage.getMessageId(), IGGMessageMarker.getAPPState(context));
    }

    public abstract int notificationIcon();
    public abstract String notificationTitle();
    public boolean isCustomHandle() {
        return false;
    }

    public boolean areNotificationsEnabledInGame() {
        return false;
    }

    /**
     * Returning false by default sends every message down the notify path unless a subclass
     * overrides this.
     */
    public boolean generateNotification(final Context context, String msg, String messageID, String appState, Class<?> linkingActivity) {
        return false;
    }
}
