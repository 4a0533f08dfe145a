/*
 * Holds a third-party sign-in profile: player id and level, timestamp, signature and display name,
 * each set and read through plain accessors. toString writes them as a JSON object under
 * snake_case keys for the authorization request.
 */
package com.syvitia.sdk.account;

import com.syvitia.sdk.service.request2.IGGThirdPartyAuthorizationProfile;

import org.json.JSONObject;

public class IGGHuaweiAuthenticationProfile extends IGGThirdPartyAuthorizationProfile {
    private String playerId;
    private String playerLevel;
    private String timestamp;
    private String gameAuthSign;
    private String displayName;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerLevel() {
        return playerLevel;
    }

    public void setPlayerLevel(String playerLevel) {
        this.playerLevel = playerLevel;
    }

    /**
     * The timestamp field is exposed through getTs and setTs and serialized under the key "ts".
     */
    public String getTs() {
        return timestamp;
    }

    public void setTs(String ts) {
        this.timestamp = ts;
    }

    public String getGameAuthSign() {
        return gameAuthSign;
    }

    public void setGameAuthSign(String gameAuthSign) {
        // Stored as given, with no check; it is written unescaped inside quotes in toString.
        this.gameAuthSign = gameAuthSign;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        // Builds the JSON text by concatenation. A null field comes out as the quoted text "null",
        // and values are written as is, except display_name, which is escaped as a JSON string.
        return "{" +
                "\"player_id\":\"" + this.playerId + "\"" +
                ",\"player_level\":\"" + this.playerLevel + "\"" +
                ",\"ts\":\"" + this.timestamp + "\"" +
                ",\"game_auth_sign\":\"" + this.gameAuthSign + "\"" +
                ",\"display_name\":" + (this.displayName == null ? "\"null\"" : JSONObject.quote(this.displayName)) +
                "}";
    }

}
