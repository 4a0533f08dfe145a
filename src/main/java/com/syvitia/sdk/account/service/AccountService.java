package com.syvitia.sdk.account.service;

import com.syvitia.sdk.account.IGGLogin;

/**
 * The account requests of the API gateway; MiscFactory hands out the implementation (or a spy).
 */
public interface AccountService {

    /**
     * The accounts bound to the access key's user, among loginTypes (type names joined by ",").
     */
    void requestBindingProfile(String accessKey, String loginTypes, CheckBoundResultListener listener);

    /**
     * Whether an email is bound to an account of this game, or of another game.
     */
    void checkEmailHasBind(String email, IGGLogin.IGGCheckAccountBindStateListener listener);
}
