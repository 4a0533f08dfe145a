/*
 * Hands out the login scenes built on one IGGLogin, creating each one on first request and
 * returning the same instance afterwards. All three scenes share the login object given to the
 * constructor; the Context is not kept.
 */
package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGGuestLoginScene;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGPassportLoginScene;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGThirdPartyAccountLoginScene;

/**
 * The ways to log in that the guideline offers: the device's guest account, an IGG passport, a
 * third-party account. Each scene is made once.
 */
public class IGGAccountLoginScene {
    /**
     * Shared by every scene made here, so they all act through the same login object.
     */
    private final IGGLogin login;
    private IGGGuestLoginScene guestLoginScene;
    private IGGPassportLoginScene passportLoginScene;
    private IGGThirdPartyAccountLoginScene thirdPartyAccountLoginScene;

    public IGGAccountLoginScene(Context context, IGGLogin login) {
        this.login = login;
    }

    /**
     * Synchronized on this object, so concurrent first calls create only one scene; all three
     * getters share this lock.
     */
    public synchronized IGGGuestLoginScene getGuestLoginScene() {
        if (guestLoginScene == null) {
            guestLoginScene = new IGGGuestLoginScene(login);
        }
        return guestLoginScene;
    }

    public synchronized IGGPassportLoginScene getIGGPassportLoginScene() {
        if (passportLoginScene == null) {
            passportLoginScene = new IGGPassportLoginScene(login);
        }
        return passportLoginScene;
    }

    public synchronized IGGThirdPartyAccountLoginScene getThirdPartyAccountLoginScene() {
        if (thirdPartyAccountLoginScene == null) {
            thirdPartyAccountLoginScene = new IGGThirdPartyAccountLoginScene(login);
        }
        return thirdPartyAccountLoginScene;
    }
}
