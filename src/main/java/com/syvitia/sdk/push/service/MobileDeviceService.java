package com.syvitia.sdk.push.service;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.IGGNotification;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.IGGPushNotificationProfile;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

import java.util.Locale;

/**
 * Registers this device's push token (FCM, ADM, GeTui) with the game's push server, and takes it
 * off again, through IGGMobileDeviceService. A registration the server took is kept in
 * IGGPushNotificationProfile: it is the id unregistered later, the old token sent when the token
 * changes, and what PushRegistrationState compares against so that the same token is not sent
 * twice.
 */
public class MobileDeviceService {

    private static final String TAG = "MobileDeviceService";

    private final Context context;

    public MobileDeviceService(Context context) {
        this.context = context;
    }

    /**
     * Sends the token of push service type (IGGPushType name) for iggId in gameId.
     */
    public void registerDevice(final String type, final String regId, String adid, final String iggId,
                               final String gameId) {
        final IGGPushNotificationProfile profile = new IGGPushNotificationProfile(context);
        String oldRegId = profile.currentRegId();
        if (TextUtils.equals(oldRegId, regId)) {
            oldRegId = "";
        }
        LogUtils.d(TAG, "registerDevice " + type + ": " + regId);
        new IGGMobileDeviceService().registerDevice(context, gameId, type, regId, oldRegId,
                iggId == null ? "" : iggId, adid == null ? "" : adid,
                new IGGMobileDeviceService.DeviceRegistrationListener() {
                    @Override
                    public void onDeviceRegistrationFinished(IGGException err) {
                        if (err.isOccurred()) {
                            LogUtils.w(TAG, "registerDevice failed: " + err.getCode());
                            return;
                        }
                        profile.storePushNotificationInfos(iggId, regId, gameId,
                                DeviceUtil.getAppVersionCode(context));
                    }
                });
    }

    /**
     * The push SDK handed over a new token: tells the observers of "<type>_token_refresh" and
     * registers it for the current session's IGG id.
     */
    public void register(String type, String token) {
        ModulesManager.notificationCenter().postNotification(
                new IGGNotification(type.toLowerCase(Locale.US) + "_token_refresh", token));
        IGGSession session = IGGSessionManager.sharedInstance().currentSession();
        registerDevice(type, token, IGGIdsManager.sharedInstance().getADID(),
                session == null ? "" : session.getIGGId(),
                IGGConfigurationManager.sharedInstance().configuration().getGameId());
    }

    public void registerPushToken(String type, String token, String adid, String iggId, String gameId) {
        registerDevice(type, token, adid, iggId, gameId);
    }

    /**
     * Takes regId off the server; once it is off, it is no longer this device's registration.
     */
    public void unregisterDevice(final String regId) {
        new IGGMobileDeviceService().unregisterDevice(regId,
                new IGGMobileDeviceService.DeviceUnregistrationListener() {
                    @Override
                    public void onDeviceUnregistrationFinished(IGGException err) {
                        if (err.isOccurred()) {
                            LogUtils.w(TAG, "unregisterDevice failed: " + err.getCode());
                            return;
                        }
                        IGGPushNotificationProfile profile = new IGGPushNotificationProfile(context);
                        if (TextUtils.equals(regId, profile.currentRegId())) {
                            profile.setRegId("");
                        }
                    }
                });
    }
}
