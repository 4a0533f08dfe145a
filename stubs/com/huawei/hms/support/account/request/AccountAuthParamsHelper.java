/*
 * Stand-in for Huawei HMS's AccountAuthParamsHelper (not served by Maven Central).
 */
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {

    private boolean email;
    private boolean idToken;
    private boolean accessToken;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        email = params.email;
        idToken = params.idToken;
        accessToken = params.accessToken;
    }

    public AccountAuthParamsHelper setEmail() {
        email = true;
        return this;
    }

    public AccountAuthParamsHelper setIdToken() {
        idToken = true;
        return this;
    }

    public AccountAuthParamsHelper setAccessToken() {
        accessToken = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(email, idToken, accessToken);
    }
}
