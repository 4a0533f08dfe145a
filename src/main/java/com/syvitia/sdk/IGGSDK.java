package com.syvitia.sdk;

import android.app.Application;
import android.text.TextUtils;

import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's shared facts for the code inside it: the application, the configured game and keys,
 * and the device register id. The configuration is the one IGGConfigurationManager holds, the
 * application the one the modules were initialized with.
 */
public class IGGSDK {
    private static final String TAG = "IGGSDK";
    private static IGGSDK instance;
    private static Kungfu kungfu;

    private IGGSDK() {
    }

    public static synchronized IGGSDK sharedInstance() {
        if (instance == null) {
            instance = new IGGSDK();
        }
        return instance;
    }

    /**
     * The one Kungfu the game and the plug-in go through.
     */
    public static synchronized Kungfu kungfu() {
        if (kungfu == null) {
            kungfu = new Kungfu();
        }
        return kungfu;
    }

    /**
     * Null until the SDK is initialized.
     */
    public Application getApplication() {
        if (ModulesManager.getContext() == null) {
            return null;
        }
        return (Application) ModulesManager.getContext().getApplicationContext();
    }

    public String getGameId() {
        return IGGConfigurationManager.sharedInstance().configuration().getGameId();
    }

    public String getSecretKey() {
        return IGGConfigurationManager.sharedInstance().configuration().getSecretKey();
    }

    public String getEnhancedSecretKey() {
        return IGGConfigurationManager.sharedInstance().configuration().getEnhancedSecretKey();
    }

    public boolean isChinaMainland() {
        return IGGConfigurationManager.sharedInstance().configuration().isChinaMainland();
    }

    public IGGSDKConstant.IGGFamily getFamily() {
        return IGGConfigurationManager.sharedInstance().configuration().getFamily();
    }

    /**
     * The same id the data center module holds.
     */
    public IGGDeviceIdInfo getDeviceRegisterId() {
        return ModulesManager.dataCenterModule().getDeviceRegisterId();
    }

    public void setDeviceRegisterId(IGGDeviceIdInfo deviceRegisterId) {
        ModulesManager.dataCenterModule().setDeviceRegisterId(deviceRegisterId);
    }

    /**
     * The ids a device is known by. Stored as JSON ({"uuid":"..."}); the guest forms are what
     * guest logins and device headers send.
     */
    public static class IGGDeviceIdInfo {
        private static final String KEY_UUID = "uuid";
        private static final String GUEST_DEVICE_ID_PREFIX = "uuid:";

        public String uuid;

        public IGGDeviceIdInfo() {
        }

        /**
         * Text that is not such JSON gives an empty info (uuid null).
         */
        public static IGGDeviceIdInfo fromJson(String json) {
            IGGDeviceIdInfo info = new IGGDeviceIdInfo();
            if (TextUtils.isEmpty(json)) {
                return info;
            }
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull(KEY_UUID)) {
                    info.uuid = object.getString(KEY_UUID);
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "device id json:" + json, e);
            }
            return info;
        }

        public String toJson() {
            JSONObject object = new JSONObject();
            try {
                object.put(KEY_UUID, uuid);
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
            }
            return object.toString();
        }

        /**
         * "uuid:" and the uuid, e.g. "uuid:0f8e...", or "" when there is no uuid.
         */
        public String toGuestDeviceId() {
            if (TextUtils.isEmpty(uuid)) {
                return "";
            }
            return GUEST_DEVICE_ID_PREFIX + uuid;
        }

        /**
         * The uuid alone, or "" when there is none.
         */
        public String toSimpleGuestDeviceId() {
            if (TextUtils.isEmpty(uuid)) {
                return "";
            }
            return uuid;
        }
    }
}
