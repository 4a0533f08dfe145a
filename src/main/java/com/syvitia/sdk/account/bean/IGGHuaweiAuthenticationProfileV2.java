/*
 * Collects the five values of a Huawei sign-in through setters and turns them into the JSON
 * platform token. The setters may be called in any order. Only the last value given to each is
 * sent, and it is read when toString runs.
 */
package com.syvitia.sdk.account.bean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A Huawei game sign-in with the HUAWEI ID's access token (the second form, beside the signed
 * player data of com.syvitia.sdk.account.IGGHuaweiAuthenticationProfile). The platform token sent
 * is {"open_id","access_token","display_name","union_id","player_id"}.
 */
public class IGGHuaweiAuthenticationProfileV2 extends IGGThirdPartyAuthorizationProfile {
    private String openId;
    private String accessToken;
    private String displayName;
    private String unionId;
    private String playerId;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    /**
     * This string is the platform token that gets sent, so renaming a key changes what the server
     * receives. The order of the keys in the output is not fixed by the order of the puts below,
     * since a HashMap holds them.
     */
    @Override
    public String toString() {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("open_id", openId);
        fields.put("access_token", accessToken);
        fields.put("display_name", displayName);
        fields.put("union_id", unionId);
        fields.put("player_id", playerId);
        return new JSONObject(fields).toString();
    }
}
