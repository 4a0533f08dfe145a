/*
 * Stand-in for Huawei HMS's AccountAuthParams (not served by Maven Central): what a sign-in asks
 * for (e-mail, ID token, access token).
 */
package com.huawei.hms.support.account.request;

import java.io.Serializable;

public class AccountAuthParams implements Serializable {

    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(false, false, false);
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new AccountAuthParams(false, false, false);

    final boolean email;
    final boolean idToken;
    final boolean accessToken;

    AccountAuthParams(boolean email, boolean idToken, boolean accessToken) {
        this.email = email;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    public boolean requestsIdToken() {
        return idToken;
    }
}
