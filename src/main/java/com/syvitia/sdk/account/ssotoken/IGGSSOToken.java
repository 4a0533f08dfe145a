package com.syvitia.sdk.account.ssotoken;

import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single sign-on token for the web pages, with the time it stops being accepted. The session
 * keeps it and stores it (encrypted) as the JSON of toPersistenceJson.
 */
public class IGGSSOToken {
    private static final String TAG = "IGGSSOToken";
    private static final String KEY_SSO_TOKEN = "sso_token";
    private static final String KEY_EXPIRES_AT = "expires_at";

    private final String ssoToken;
    /**
     * Epoch milliseconds.
     */
    private final long expiresAt;

    public IGGSSOToken(String ssoToken, long expiresAt) {
        this.ssoToken = ssoToken;
        this.expiresAt = expiresAt;
    }

    /**
     * The token read back from toPersistenceJson's text; null when the text is not such JSON.
     */
    public static IGGSSOToken createFormPersistenceJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            return new IGGSSOToken(object.getString(KEY_SSO_TOKEN), object.getLong(KEY_EXPIRES_AT));
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    /**
     * A token is valid while it is not empty and its expiry time has not been reached.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(ssoToken) && System.currentTimeMillis() < expiresAt;
    }

    public String toPersistenceJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_SSO_TOKEN, ssoToken);
            object.put(KEY_EXPIRES_AT, expiresAt);
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return object.toString();
    }
}
