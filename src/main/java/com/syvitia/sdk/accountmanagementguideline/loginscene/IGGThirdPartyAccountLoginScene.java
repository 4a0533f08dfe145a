/*
 * Wraps three IGGLogin third-party calls behind listener interfaces of its own. checkCandidate
 * reports isLinked as hasBound and the returned id as the candidate, and drops
 * registerWithUsername. login and createAndLogin call the matching IGGLogin method. When no error
 * occurred, they return what adoptSession returns rather than the raw account session, passing
 * false for login and true for createAndLogin.
 */
package com.syvitia.sdk.accountmanagementguideline.loginscene;

import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request2.IGGThirdPartyAuthorizationProfile;

/**
 * Login with a third-party account: first check whether it is bound to an IGG account
 * (checkCandidate), then log into that account (login) or create one for it (createAndLogin). A
 * login makes the current session.
 */
public class IGGThirdPartyAccountLoginScene {

    public interface IGGThirdPartyAccountLoginCheckListener {
        void onComplete(IGGException error, boolean hasBound, String candidateIGGId);
    }

    public interface IGGThirdPartyAccountLoginListener {
        void onComplete(IGGException error, IGGSession session);
    }

    public interface IGGThirdPartyAccountCreateAndLoginListener {
        void onComplete(IGGException error, IGGSession session);
    }

    /**
     * Used both for the requests and for adoptSession, so the adopted session belongs to the
     * IGGLogin that performed the login.
     */
    private final IGGLogin login;

    public IGGThirdPartyAccountLoginScene(IGGLogin login) {
        this.login = login;
    }

    public void checkCandidate(IGGThirdPartyAuthorizationProfile profile, final IGGThirdPartyAccountLoginCheckListener listener) {
        login.checkThirdPartyAccountHasBind(profile, new IGGLogin.IGGCheckAccountBindStateListener() {
            @Override
            public void onComplete(IGGException error, String iggId, boolean isLinked, boolean registerWithUsername) {
                listener.onComplete(error, isLinked, iggId);
            }
        });
    }

    public void login(IGGThirdPartyAuthorizationProfile profile, final IGGThirdPartyAccountLoginListener listener) {
        login.loginWithThirdPartyAccount(profile, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException error, IGGAccountSession session) {
                // On error adoptSession is skipped and the session is null, so a failed login
                // adopts nothing.
                listener.onComplete(error, error.isOccurred() ? null : login.adoptSession(session, false));
            }
        });
    }

    public void createAndLogin(IGGThirdPartyAuthorizationProfile profile, final IGGThirdPartyAccountCreateAndLoginListener listener) {
        login.createAndLoginWithThirdPartyAuthorization(profile, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException error, IGGAccountSession session) {
                // This is the only path that passes true to adoptSession, the one that creates the
                // account.
                listener.onComplete(error, error.isOccurred() ? null : login.adoptSession(session, true));
            }
        });
    }
}
