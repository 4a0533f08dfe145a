/*
 * Drives IGG passport login in two stages. checkCandidate first gets a token from the passport
 * login manager, through a sign-in page started with REQUEST_CODE. It then asks IGGLogin whether
 * that passport is bound, and on success returns a result that holds the IGG id, the bound flag
 * and a SessionContext carrying the token. The caller continues with login or createAndLogin on
 * that context. SessionContext wraps the base context so that a successful call also adopts the
 * session on the scene's IGGLogin.
 */
package com.syvitia.sdk.accountmanagementguideline.loginscene;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginContext;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginResult;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.listener.IGGPassportLoginManagerRequestTokenListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request2.IGGThirdPartyAuthorizationProfile;

/**
 * Login with an IGG passport: checkCandidate opens the passport sign-in page, then asks whether
 * the passport is bound to an IGG account. The result's context logs into that account or creates
 * one; either makes the current session. The host activity forwards its results to
 * onActivityResult.
 */
public class IGGPassportLoginScene {
    /**
     * Every activity result is forwarded to the manager without filtering, so host activities that
     * start other activities for a result should use codes other than this one.
     */
    private static final int REQUEST_CODE = 16641;

    public interface IGGPassportLoginCheckListener {
        void onComplete(IGGException error, IGGPassportLoginResult result);
    }

    private final IGGLogin login;
    /**
     * One manager per scene. Behaviour set here applies to later sign-ins, and forwarded activity
     * results must reach the same scene that started the sign-in.
     */
    private final IGGPassportLoginManager loginManager = new IGGPassportLoginManager();

    public IGGPassportLoginScene(IGGLogin login) {
        this.login = login;
    }

    /**
     * Returns this so the call can be chained after the constructor, before checkCandidate.
     */
    public IGGPassportLoginScene setBehavior(IGGPassportLoginBehavior behavior) {
        loginManager.setBehavior(behavior);
        return this;
    }

    /**
     * Errors of the sign-in page (114103 cancelled, 114104 no token) come with a null result.
     */
    public void checkCandidate(Activity activity, final IGGPassportLoginCheckListener listener) {
        loginManager.login(REQUEST_CODE, activity, new IGGPassportLoginManagerRequestTokenListener() {
            @Override
            public void onLoginIGGPassportResult(IGGException error, IGGPassportTokenResult tokenResult) {
                // On a sign-in error tokenResult is not read, and the listener gets the manager's
                // error with a null result.
                if (error.isOccurred()) {
                    listener.onComplete(error, null);
                    return;
                }
                // The token feeds both the bind check's profile and the SessionContext that the
                // caller later logs in with.
                final String token = tokenResult.getToken();
                // The bind check runs on the same IGGLogin that SessionContext later adopts
                // sessions on.
                login.checkThirdPartyAccountHasBind(profile(token), new IGGLogin.IGGCheckAccountBindStateListener() {
                    @Override
                    public void onComplete(IGGException bindError, String iggId, boolean isLinked, boolean registerWithUsername) {
                        if (bindError.isOccurred()) {
                            listener.onComplete(bindError, null);
                            return;
                        }
                        // The result is built only when both sign-in and bind check succeed;
                        // bindError, which then holds no error, is passed on as the error.
                        IGGPassportLoginResult result = new IGGPassportLoginResult();
                        result.setIGGId(iggId);
                        result.setHasBound(isLinked);
                        result.setContext(new SessionContext(token));
                        listener.onComplete(bindError, result);
                    }
                });
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        loginManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The platform is the passport third-account type's name, whereas the guest scene uses the
     * guest login type's value.
     */
    private static IGGThirdPartyAuthorizationProfile profile(String token) {
        IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
        profile.setPlatform(IGGSDKConstant.ThirdAccountType.IGG_PASSPORT.getName());
        profile.setToken(token);
        return profile;
    }

    /**
     * The passport login context whose logins also make the current session.
     */
    private class SessionContext extends IGGPassportLoginContext {

        /**
         * An inner, non-static class, so its overrides can reach the enclosing scene's login
         * field.
         */
        SessionContext(String token) {
            super(token);
        }

        @Override
        public void login(final IGGPassportLoginListener listener) {
            super.login(new IGGPassportLoginListener() {
                @Override
                public void onComplete(IGGException error, IGGAccountSession session) {
                    // The session is adopted before the caller's listener runs, so it is already
                    // current inside that callback. On error nothing is adopted, and the error and
                    // session are passed on as received.
                    if (error.isNone()) {
                        login.adoptSession(session, false);
                    }
                    listener.onComplete(error, session);
                }
            });
        }

        @Override
        public void createAndLogin(final IGGPassportCreateAndLoginListener listener) {
            super.createAndLogin(new IGGPassportCreateAndLoginListener() {
                @Override
                public void onComplete(IGGException error, IGGAccountSession session) {
                    if (error.isNone()) {
                        // The adopt flag is true here and false in login, matching the create and
                        // login paths of the third-party scene.
                        login.adoptSession(session, true);
                    }
                    listener.onComplete(error, session);
                }
            });
        }
    }
}
