package com.syvitia.sdk.payment.flow.client.google.billing;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Derives the obfuscated account and profile ids a store purchase carries from the gateway
 * payload, so a purchase found later still names the player (u_id) and the character
 * (server_id:cha_id).
 */
class PurchasePayloadHelper {

    private static final String TAG = "PurchasePayloadHelper";

    /** The store keeps at most 64 characters of each id. */
    private static final int MAX_LENGTH = 64;

    static class ObfuscatedData {
        String obfuscatedAccountId;
        String obfuscatedProfileId;
    }

    /**
     * Null when the payload is not a JSON object. A subscription payload nests the in-app payload
     * under "payload".
     */
    static ObfuscatedData getObfuscatedData(String payload) {
        if (payload == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(payload);
            if (json.has("payload")) {
                json = new JSONObject(json.getString("payload"));
            }
            ObfuscatedData data = new ObfuscatedData();
            data.obfuscatedAccountId = limit(json.optString("u_id"));
            data.obfuscatedProfileId = limit(json.optString("server_id") + ":" + json.optString("cha_id"));
            return data;
        } catch (JSONException e) {
            LogUtils.e(TAG, "getObfuscatedData", e);
            return null;
        }
    }

    private static String limit(String id) {
        return id.length() > MAX_LENGTH ? id.substring(0, MAX_LENGTH) : id;
    }
}
