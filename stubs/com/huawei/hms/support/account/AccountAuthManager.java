/*
 * Stand-in for Huawei HMS's AccountAuthManager (not served by Maven Central). The HUAWEI ID
 * signed in on the device is the system property "hms.account" (set it to sign one in). Silent
 * sign-in hands back that account, or fails with ApiException 2001 (sign-in needed) when there is
 * none. The sign-in screen (AccountAuthService.getSignInIntent) ends with a result intent whose
 * extra "account" names the ID the player signed in with; parseAuthResultFromIntent hands that
 * account back and signs it in on the device, or fails with 2012 (sign-in cancelled) without one.
 */
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public final class AccountAuthManager {

    private static final int SIGN_IN_CANCELLED = 2012;

    private AccountAuthManager() {
    }

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService(params);
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        String account = data == null ? null : data.getStringExtra(AccountAuthService.EXTRA_ACCOUNT);
        if (TextUtils.isEmpty(account)) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        System.setProperty("hms.account", account);
        AccountAuthParams params = (AccountAuthParams) data.getSerializableExtra(AccountAuthService.EXTRA_PARAMS);
        return new Task<>(new AuthAccount(account, params), null);
    }
}
