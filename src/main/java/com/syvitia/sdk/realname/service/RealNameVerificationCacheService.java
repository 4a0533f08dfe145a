/*
 * Stores one verification result per game id and IGG id as a JSON string, with the time it was
 * stored under a second key ending in _timestamp. save writes both entries, read rebuilds the
 * result from the JSON and gives null when it is missing or cannot be parsed, and timestamp reads
 * the time alone.
 */
package com.syvitia.sdk.realname.service;

import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import org.json.JSONObject;

/**
 * The last verification result the server gave for a player of a game, with the time it was
 * stored (milliseconds), kept in LocalStorage "realname_verification.profile".
 */
public class RealNameVerificationCacheService {
    private static final String TAG = "RealNameVerificationCacheService";
    private static final String PROFILE = "realname_verification.profile";

    /**
     * Storage is opened when the service is created, so ModulesManager must already hold a context
     * by then.
     */
    private final LocalStorage storage = new LocalStorage(ModulesManager.getContext(), PROFILE);

    public void save(String gameId, String iggId, IGGRealNameVerificationResult result, long timestamp) {
        try {
            JSONObject json = new JSONObject();
            // The state is kept by its enum constant name, which read turns back with valueOf; any
            // failure while writing is logged and not passed on.
            json.put("state", result.getState().name());
            json.put("minor", result.isMinor());
            json.put("holiday", result.isHoliday());
            json.put("juveniles_level", result.getJuvenilesLevel());
            storage.writeString(key(gameId, iggId), json.toString());
            storage.writeLong(key(gameId, iggId) + "_timestamp", timestamp);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * Returns null when nothing is stored for the player.
     */
    public IGGRealNameVerificationResult read(String gameId, String iggId) {
        String stored = storage.readString(key(gameId, iggId));
        if (stored == null || stored.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            // A stored name that is not an enum constant makes valueOf throw, so read gives null;
            // missing flags read as false and a missing level as an empty string.
            return new IGGRealNameVerificationResult(
                    IGGRealNameVerificationState.valueOf(json.getString("state")),
                    json.optBoolean("minor"), json.optBoolean("holiday"), json.optString("juveniles_level"));
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }

    public long timestamp(String gameId, String iggId) {
        return storage.readLong(key(gameId, iggId) + "_timestamp");
    }

    /**
     * Example: game 1001 and IGG id 42 give result_1001_42, with the time stored under
     * result_1001_42_timestamp.
     */
    private static String key(String gameId, String iggId) {
        return "result_" + gameId + "_" + iggId;
    }
}
