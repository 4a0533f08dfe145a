package com.syvitia.sdk.service.request2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A third-party authorization: the platform name sent as "type" and the platform token sent as
 * "platform_token". toString() is that token's text, the JSON {"token":...}; subclasses (Huawei, WeChat) send their own
 * fields instead.
 */
public class IGGThirdPartyAuthorizationProfile {
    private String platform;
    private String token;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The platform token as JSON, e.g. {"token":"abc"}.
     */
    @Override
    public String toString() {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("token", token);
        return new JSONObject(fields).toString();
    }
}
