package com.syvitia.sdk.push.registration;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.push.IGGPushNotificationProfile;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

/**
 * Decides whether a token must be sent to the push server, from the last registration the server
 * took (IGGPushNotificationProfile, stored by MobileDeviceService): the same token for the same
 * game, IGG id and app version is sent again only after 24 hours.
 */
public class PushRegistrationState {

    private static final String TAG = "PushRegistrationState";

    private final Context context;
    private final IGGPushNotificationProfile profile;

    public PushRegistrationState(Context context) {
        this.context = context;
        this.profile = new IGGPushNotificationProfile(context);
    }

    /**
     * True when this registration must be sent now: it differs from the stored one, or the stored
     * one is older than a day.
     */
    public boolean needsRegistration(String gameId, String iggId, String regId) {
        boolean registered = TextUtils.equals(regId, profile.currentRegId())
                && TextUtils.equals(iggId, profile.currentIGGId())
                && TextUtils.equals(gameId, profile.currentGameId())
                && DeviceUtil.getAppVersionCode(context) == profile.currentAppVersion()
                && !profile.isExpire();
        LogUtils.d(TAG, "already registered: " + registered);
        return !registered;
    }

    /**
     * Forgets whom the token was registered for, so the next registration is sent.
     */
    public void reset() {
        profile.setIGGId("");
    }
}
