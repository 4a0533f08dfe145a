/*
 * Holds an IGG Passport token and turns it into an account session. login signs in to the account
 * bound to that token, and createAndLogin creates a new account for it and signs in. Both wrap the
 * token in an IGGThirdPartyAuthorizationProfile tagged IGG_PASSPORT and pass IGGLogin's outcome
 * straight to the listener.
 */
package com.syvitia.sdk.account.iggpassport;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request2.IGGLogin;
import com.syvitia.sdk.service.request2.IGGThirdPartyAuthorizationProfile;

public class IGGPassportLoginContext {

    private String token;

    /**
     * The token is stored without any check. A null or stale token only shows up as an error from
     * IGGLogin.
     */
    public IGGPassportLoginContext(String token) {
        this.token = token;
    }

    public interface IGGPassportLoginListener {

        void onComplete(IGGException error, IGGAccountSession session);

    }

    public void login(final IGGPassportLoginListener listener) {

        IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
        profile.setPlatform(IGGSDKConstant.ThirdAccountType.IGG_PASSPORT.getName());
        profile.setToken(token);
        new IGGLogin().loginWithThirdPartyAccount(profile, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException igge, IGGAccountSession session) {
                // A null listener is allowed here, which makes the login fire-and-forget.
                if (listener != null) {
                    listener.onComplete(igge, session);
                }
            }

            // Local-session-expiry notices are dropped; only onLoginFinished reaches the listener.
            @Override
            public void onLocalSessionExpired(boolean b, IGGAccountSession iggAccountSession) {

            }
        });

    }

    public interface IGGPassportCreateAndLoginListener {

        void onComplete(IGGException error, IGGAccountSession session);

    }

    /**
     * Unlike login, this calls the listener without a null check, so a listener must be supplied.
     */
    public void createAndLogin(final IGGPassportCreateAndLoginListener listener) {
        IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
        profile.setPlatform(IGGSDKConstant.ThirdAccountType.IGG_PASSPORT.getName());
        profile.setToken(token);
        new IGGLogin().createAndLoginWithThirdPartyAuthorization(profile, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException igge, IGGAccountSession session) {
                listener.onComplete(igge, session);
            }

            @Override
            public void onLocalSessionExpired(boolean b, IGGAccountSession iggAccountSession) {

            }
        });
    }

}
