/*
 * Stand-in for Huawei HMS's AuthAccount (not served by Maven Central): a signed-in HUAWEI ID. The
 * ID token, made from the account ("hwid." and the account in URL-safe Base64), is there only
 * when the sign-in asked for one.
 */
package com.huawei.hms.support.account.result;

import android.util.Base64;

import com.huawei.hms.support.account.request.AccountAuthParams;

import java.nio.charset.StandardCharsets;

public class AuthAccount {

    private final String account;
    private final boolean withIdToken;

    public AuthAccount(String account, AccountAuthParams params) {
        this.account = account;
        this.withIdToken = params != null && params.requestsIdToken();
    }

    public String getIdToken() {
        if (!withIdToken) {
            return null;
        }
        return "hwid." + Base64.encodeToString(account.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public String getDisplayName() {
        return account;
    }
}
