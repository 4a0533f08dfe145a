/*
 * Handles Amazon Device Messaging callbacks. An incoming message is parsed into a push message and
 * then either shown by the SDK or handed to the message center. Registration and unregistration
 * ids are forwarded to the mobile device service. Subclasses supply the notification icon and
 * title, and they may override generateNotification to build their own notification.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.syvitia.sdk.push.service.MobileDeviceService;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.util.LogUtils;

public abstract class IGGADMIntentService extends ADMMessageHandlerBase {

    private static final String TAG = "ADMIntentService";

    /**
     * Constructor
     */
    public IGGADMIntentService() {
        // The default constructor passes a fixed service name to the ADM base class.
        this("ADMMessageHandleService");
    }

    /**
     * Constructor
     *
     * @param name String name
     */
    public IGGADMIntentService(final String name) {
        super(name);
    }

    /**
     * Generate notification
     *
     * @param context Context.
     * @param msg Message content.
     * @return true if (now support)generate a notification correctly; false if with an error.
     */
    public boolean generateNotification(Context context, final String msg, final String messageId,
                                        final String appState, final Class<?> launchActivity) {
        // Returning false makes onMessage fall back to the SDK's own msg.notify path. An override
        // that returns true keeps display for itself, and the message only goes to the message
        // center.
        return false;
    }

    protected boolean isCustomHandle(){
        return IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(this.getApplicationContext());
    }
    /**
     * 返回icon 资源id
     */
    public abstract int notificationIcon(Context context);
    public abstract String notificationTitle(Context context);

    @Override
    protected void onMessage(Intent intent) {
        LogUtils.d(TAG, "IGGADMIntentService:onMessage");
        final Context context = getApplicationContext();
        // When create returns null, handling ends here and no notification is shown.
        final IGGPushMessage msg = IGGPushMessage.create(intent.getExtras(), 0);
        if(null == msg) return;

        // The app state passed in comes from IGGMessageMarker.getAPPState, which is "5" in the
        // foreground and "2" otherwise.
        if(!this.generateNotification(context, msg.getMsg(), msg.getMessageId(), IGGMessageMarker.getAPPState(context), msg.getLaunchActivity(context)))
            msg.notify(context,isCustomHandle(),this.notificationIcon(context),this.notificationTitle(context));
        else
            msg.sendToMessageCenter(context);
    }

    @Override
    protected void onRegistered(String registrationId) {
        LogUtils.d(TAG, "IGGADMIntentService:onRegistered:"+registrationId);
        MobileDeviceService mds = MiscFactory.getMobileDeviceService(getApplicationContext());
        // The new ADM id is sent to the device service under the ADM push type string.
        mds.register(IGGPushType.ADM.toString(), registrationId);
    }

    @Override
    protected void onUnregistered(String registrationId) {
        LogUtils.d(TAG, "IGGADMIntentService:onUnregistered:"+registrationId);
        MobileDeviceService mds = MiscFactory.getMobileDeviceService(getApplicationContext());
        // The device service is told to drop this id; nothing else is cleared here.
        mds.unregisterDevice(registrationId);
    }

    @Override
    protected void onRegistrationError(String error) {
        // Registration errors are only logged, with no retry from this class.
        LogUtils.e(TAG, "IGGADMIntentService:onRegistrationError:" + error);
    }
}
