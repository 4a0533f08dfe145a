/*
 * Stand-in for Huawei HMS's AccountAuthService (not served by Maven Central); see
 * AccountAuthManager for where the signed-in HUAWEI ID comes from.
 */
package com.huawei.hms.support.account.service;

import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;

public class AccountAuthService {

    /** The sign-in screen's action, and the extras of its intent and of its result. */
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.SIGN_IN";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_PARAMS = "params";

    private static final int SIGN_IN_NEEDED = 2001;

    private final AccountAuthParams params;

    public AccountAuthService(AccountAuthParams params) {
        this.params = params;
    }

    public Task<AuthAccount> silentSignIn() {
        String account = System.getProperty("hms.account");
        if (TextUtils.isEmpty(account)) {
            return new Task<>(null, new ApiException(SIGN_IN_NEEDED, "sign-in needed"));
        }
        return new Task<>(new AuthAccount(account, params), null);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_PARAMS, params);
    }
}
