package com.syvitia.sdk.account.bean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A Google account authorization: the token the game got from Google sign-in and what kind of
 * token it is. The platform token sent is {"token":"...","token_type":"id_token"}.
 */
public class IGGGoogleAccountAuthenticationProfile extends IGGThirdPartyAuthorizationProfile {

    public enum IGGGoogleAccountTokenType {
        ID_TOKEN("id_token");

        private final String name;

        IGGGoogleAccountTokenType(String name) {
            this.name = name;
        }
    }

    private IGGGoogleAccountTokenType tokenType;

    public void setTokenType(IGGGoogleAccountTokenType tokenType) {
        this.tokenType = tokenType;
    }

    @Override
    public String toString() {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("token", getToken());
        fields.put("token_type", tokenType == null ? null : tokenType.name);
        return new JSONObject(fields).toString();
    }
}
