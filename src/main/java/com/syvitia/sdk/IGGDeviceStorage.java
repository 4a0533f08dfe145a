package com.syvitia.sdk;

import android.content.Context;

import com.syvitia.util.LocalStorage;

/**
 * Keeps the device's id record (an IGGSDK.IGGDeviceIdInfo as JSON) across starts. The UIID is the
 * uuid of that record, so a uuid written by a guest login is the UIID of the next start.
 */
public class IGGDeviceStorage {
    private static final String STORAGE_NAME = "igg_device_storage";
    private static final String KEY_DEVICE_UID = "device_uid";

    private final LocalStorage storage;

    public IGGDeviceStorage(Context context) {
        storage = new LocalStorage(context, STORAGE_NAME);
    }

    /**
     * The stored record as JSON, or "" when none is stored.
     */
    public String currentDeviceUID() {
        return storage.readString(KEY_DEVICE_UID);
    }

    public void setDeviceUID(String deviceUID) {
        storage.writeString(KEY_DEVICE_UID, deviceUID);
    }

    /**
     * The uuid of the stored record, or null when none is stored.
     */
    public String getUIID() {
        return IGGSDK.IGGDeviceIdInfo.fromJson(currentDeviceUID()).uuid;
    }

    public void setUIID(String uiid) {
        IGGSDK.IGGDeviceIdInfo info = new IGGSDK.IGGDeviceIdInfo();
        info.uuid = uiid;
        setDeviceUID(info.toJson());
    }
}
