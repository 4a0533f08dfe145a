package com.syvitia.sdk.account.iggpassport.bean;

/**
 * The passport token that the passport sign-in page handed back.
 */
public class IGGPassportTokenResult {
    private final String token;

    public IGGPassportTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
