package com.syvitia.sdk.utils.common;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The SDK parts in the app (ContextModule.getSdkMeta(): part name to version) as the "sdks" JSON
 * of the device events.
 */
public class SDKMetaUtil {

    /**
     * An empty object when there are none.
     */
    public static JSONObject getJson(Map<String, String> sdkMeta) throws JSONException {
        JSONObject json = new JSONObject();
        if (sdkMeta == null) {
            return json;
        }
        for (Map.Entry<String, String> part : sdkMeta.entrySet()) {
            json.put(part.getKey(), part.getValue());
        }
        return json;
    }
}
