/*
 * Checks whether an IGG Passport login maps to an existing IGG account. checkCandidate first gets
 * a passport token from IGGPassportLoginManager. It then asks IGGLogin whether that token is
 * already bound. It reports the IGG id and the bound flag, along with an IGGPassportLoginContext
 * that keeps the token for a later login or account creation. onActivityResult forwards activity
 * results to the same manager instance that checkCandidate uses.
 */
package com.syvitia.sdk.account.iggpassport;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.listener.IGGPassportLoginManagerRequestTokenListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request2.IGGLogin;
import com.syvitia.sdk.service.request2.IGGThirdPartyAuthorizationProfile;

public class IGGAccountAuthentication {

    private static final String TAG = "IGGAccountAuth";
    /**
     * One manager per instance. setBehavior and setGameAudting pass their settings to it and
     * return this so calls can be chained.
     */
    private IGGPassportLoginManager loginManager = new IGGPassportLoginManager();

    public IGGAccountAuthentication setBehavior(IGGPassportLoginBehavior behavior) {
        this.loginManager.setBehavior(behavior);
        return this;
    }

    public IGGAccountAuthentication setGameAudting(boolean audting) {
        this.loginManager.setGameAudting(audting);
        return this;
    }

    public interface IGGPassportLoginCheckListener {
        void onComplete(IGGException error, IGGPassportLoginResult result);
    }

    public void checkCandidate(final Activity activity, final IGGPassportLoginCheckListener listener) {
        loginManager.login(16641, activity, new IGGPassportLoginManagerRequestTokenListener() {
            @Override
            public void onLoginIGGPassportResult(IGGException error, final IGGPassportTokenResult tokenResult) {
                // A reported error ends the flow with no result. This is the only path that checks
                // listener for null.
                if (error.isOccurred()) {
                    if (listener != null) {
                        listener.onComplete(error, null);
                    }
                } else {
                    if (tokenResult == null) {
                        Log.e(TAG, "数据异常！");
                        // The token is missing even though no error was reported, so "114101" is
                        // raised, wrapping another "114101" as its underlying exception.
                        listener.onComplete(IGGException.exception("114101").underlyingException(IGGException.exception("114101")), null);
                        return;
                    }
                    IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
                    profile.setPlatform(IGGSDKConstant.ThirdAccountType.IGG_PASSPORT.getName());
                    profile.setToken(tokenResult.getToken());
                    // The bind-check error is forwarded as is, and the result object is built even
                    // when it is set, so callers should check the error first. The final flag
                    // argument is not used.
                    new IGGLogin().checkThirdPartyAccountHasBind(profile, new IGGLogin.IGGCheckAccountBindStateListener() {
                        @Override
                        public void onComplete(IGGException bindError, String iggId, boolean hasBound, boolean flag) {
                            IGGPassportLoginResult loginResult = new IGGPassportLoginResult();
                            loginResult.setIGGId(iggId);
                            loginResult.setHasBound(hasBound);
                            // Keeps the same token so login or createAndLogin can reuse it without
                            // another passport sign-in.
                            loginResult.setContext(new IGGPassportLoginContext(
                                    tokenResult.getToken()
                            ));
                            listener.onComplete(bindError, loginResult);
                        }
                    });
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        loginManager.onActivityResult(requestCode, resultCode, data);
    }

}
