package com.syvitia.sdk.bean;

/**
 * An app config the game obtained by itself and hands to the SDK instead of a load from the
 * server.
 */
public class IGGExternalAppConfig {
    private final String rawString;

    public IGGExternalAppConfig(String rawString) {
        this.rawString = rawString;
    }

    public String getRawString() {
        return rawString;
    }
}
