package com.syvitia.sdk.account;

/**
 * A Facebook user id and access token that the game hands over through
 * IGGLoginDelegate.thirdPlatformAccessToken(); login() then logs in with Facebook.
 */
public class IGGFaceBookPlatformAccessToken {
    private final String userID;
    private final String tokenString;

    public IGGFaceBookPlatformAccessToken(String userID, String tokenString) {
        this.userID = userID;
        this.tokenString = tokenString;
    }

    public String getUserID() {
        return userID;
    }

    public String getTokenString() {
        return tokenString;
    }
}
