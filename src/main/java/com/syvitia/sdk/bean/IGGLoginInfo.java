/*
 * Holds the fields of a login or bind request as plain mutable state: callers fill it through the
 * setters and read it back through the getters, and no method checks or converts a value.
 * Reference fields stay null until set, and the two int fields stay 0. deviceType and
 * verificationCode are the only fields given a value at construction. Neither of them has a
 * setter, so each keeps that first value for the life of the object.
 */
package com.syvitia.sdk.bean;

import android.os.Build;

/**
 * What a login or bind request sends: the guest or third-party account, the signing key, the
 * game and how long the access key is kept.
 */
public class IGGLoginInfo {
    private String accessKey;
    private String authCode;
    private String checkAllBindType;
    private String checkBindType;
    /**
     * Stays 0 until setFlag is called; this class gives the number no meaning or range.
     */
    private int flag;
    private String gameId;
    private String googlePlusToken;
    private String guest;
    /**
     * Stays 0 until setKeepTime is called; the value is stored as given, with no unit or range
     * check here.
     */
    private int keepTime;
    private String key;
    private String platformId;
    private String platformSecret;
    private String rdAccessKey;
    private String type;
    /**
     * Sent as m_device_type: the device's model name.
     */
    private String deviceType = Build.MODEL;
    /**
     * Starts as an empty string rather than null, so getVerificationCode on a new object returns
     * "" and never null.
     */
    private String verificationCode = "";

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getCheckAllBindType() {
        return checkAllBindType;
    }

    public void setCheckAllBindType(String checkAllBindType) {
        this.checkAllBindType = checkAllBindType;
    }

    public String getCheckBindType() {
        return checkBindType;
    }

    public void setCheckBindType(String checkBindType) {
        this.checkBindType = checkBindType;
    }

    /**
     * Returns the model read when this object was constructed; only a new object reads it again.
     */
    public String getDeviceType() {
        return deviceType;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGooglePlusToken() {
        return googlePlusToken;
    }

    public void setGooglePlusToken(String googlePlusToken) {
        this.googlePlusToken = googlePlusToken;
    }

    public String getGuest() {
        return guest;
    }

    public void setGuest(String guest) {
        this.guest = guest;
    }

    public int getKeepTime() {
        return keepTime;
    }

    public void setKeepTime(int keepTime) {
        this.keepTime = keepTime;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPlatformId() {
        return platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public String getPlatformSecret() {
        return platformSecret;
    }

    public void setPlatformSecret(String platformSecret) {
        this.platformSecret = platformSecret;
    }

    public String getRdAccessKey() {
        return rdAccessKey;
    }

    public void setRdAccessKey(String rdAccessKey) {
        this.rdAccessKey = rdAccessKey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVerificationCode() {
        return verificationCode;
    }
}
