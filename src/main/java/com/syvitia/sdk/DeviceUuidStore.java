package com.syvitia.sdk;

import android.content.Context;

import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import java.util.UUID;

/**
 * Keeps one random UUID for this installation: the guest id falls back to it when the device
 * gives none, and a uuid the server hands back at guest login replaces it.
 */
public class DeviceUuidStore {
    private static final String TAG = "DeviceUuidStore";
    private static final String STORAGE_NAME = "igg_device_uuid";
    private static final String KEY_UUID = "uuid";

    private final LocalStorage storage;

    public DeviceUuidStore(Context context) {
        storage = new LocalStorage(context, STORAGE_NAME);
    }

    /**
     * Returns the stored uuid, making and storing a new one the first time.
     */
    public String getUuid() {
        String uuid = storage.readString(KEY_UUID);
        if (uuid == null || uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            LogUtils.d(TAG, "create uuid:" + uuid);
            saveUuid(uuid);
        }
        return uuid;
    }

    public void saveUuid(String uuid) {
        storage.writeString(KEY_UUID, uuid);
    }
}
