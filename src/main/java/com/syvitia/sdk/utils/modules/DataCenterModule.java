package com.syvitia.sdk.utils.modules;

import android.text.TextUtils;

import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.util.LogUtils;

/**
 * Shared data of the running SDK: the game session id and the device register id that guest
 * logins are made from.
 */
public class DataCenterModule extends BaseModule {

    private static final String TAG = "DataCenterModule";

    private static String sessionId;

    private IGGSDK.IGGDeviceIdInfo deviceRegisterId;

    /**
     * Modules hear of the change only when the id really changes.
     */
    public static void setSessionId(String sessionId) {
        String oldSessionId;
        synchronized (DataCenterModule.class) {
            oldSessionId = DataCenterModule.sessionId;
            DataCenterModule.sessionId = sessionId;
        }
        if (!TextUtils.equals(oldSessionId, sessionId)) {
            ModulesManager.onSessionIdChange(oldSessionId, sessionId);
        }
    }

    public static synchronized String getSessionId() {
        return sessionId;
    }

    /**
     * Until one is set, the device register id is made from the device's UIID (kept in device
     * storage by IGGIdsManager), so it stays the same across starts. Returns null while the ids are
     * not made yet.
     */
    public synchronized IGGSDK.IGGDeviceIdInfo getDeviceRegisterId() {
        if (deviceRegisterId == null) {
            String uiid = IGGIdsManager.sharedInstance().getUIID();
            if (TextUtils.isEmpty(uiid)) {
                LogUtils.w(TAG, "UIID is not ready, no device register id.");
                return null;
            }
            IGGSDK.IGGDeviceIdInfo info = new IGGSDK.IGGDeviceIdInfo();
            info.uuid = uiid;
            deviceRegisterId = info;
        }
        return deviceRegisterId;
    }

    public synchronized void setDeviceRegisterId(IGGSDK.IGGDeviceIdInfo deviceRegisterId) {
        this.deviceRegisterId = deviceRegisterId;
    }

    /**
     * The guest form of the device register id, or null when there is none yet.
     */
    public String getGuestDeviceId() {
        IGGSDK.IGGDeviceIdInfo info = getDeviceRegisterId();
        return info == null ? null : info.toGuestDeviceId();
    }

    /////////////////////////////  Module  /////////////////////////////

    @Override
    public synchronized void onDestroy() {
        // Made again from the UIID at the next read.
        deviceRegisterId = null;
    }
}
