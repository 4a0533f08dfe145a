/*
 * Binds an IGG passport to the guideline's session in two asynchronous steps. First the passport
 * login manager runs sign-in and returns a token. Then that token, wrapped as a third-party
 * authorization profile of the passport platform, goes through the same bind request as any
 * third-party account. The sign-in result comes back through the host activity, so its results
 * must be forwarded to onActivityResult. A successful bind also adds the passport type to the
 * guideline's user binding profiles.
 */
package com.syvitia.sdk.accountmanagementguideline.bindscene;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.listener.IGGPassportLoginManagerRequestTokenListener;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request2.IGGLogin;
import com.syvitia.sdk.service.request2.IGGThirdPartyAuthorizationProfile;

/**
 * Binds an IGG passport to the guideline's session: the passport sign-in page gives a token, which
 * is bound like a third-party account. The host activity forwards its results to
 * onActivityResult.
 */
public class IGGPassportBindingScene {
    /**
     * The request code the sign-in is started with; the host activity gets it back with the
     * result.
     */
    private static final int REQUEST_CODE = 16642;

    public interface IGGPassportBindingListener {
        /**
         * On failure iggId is the IGG account the passport is already bound to, or "" (null when
         * the sign-in page failed: 114103 cancelled, 114104 no token).
         */
        void onComplete(IGGException error, String iggId);
    }

    private final IGGAccountManagementGuideline guideline;
    /**
     * One manager for each scene, so a behavior set here applies to every later bind from this
     * scene.
     */
    private final IGGPassportLoginManager loginManager = new IGGPassportLoginManager();

    public IGGPassportBindingScene(IGGAccountManagementGuideline guideline) {
        this.guideline = guideline;
    }

    /**
     * Returns this so the call can be chained before bind.
     */
    public IGGPassportBindingScene setBehavior(IGGPassportLoginBehavior behavior) {
        loginManager.setBehavior(behavior);
        return this;
    }

    public void bind(Activity activity, final IGGPassportBindingListener listener) {
        loginManager.login(REQUEST_CODE, activity, new IGGPassportLoginManagerRequestTokenListener() {
            @Override
            public void onLoginIGGPassportResult(IGGException error, IGGPassportTokenResult tokenResult) {
                // A sign-in failure stops here with a null iggId, before any bind request is sent.
                if (error.isOccurred()) {
                    listener.onComplete(error, null);
                    return;
                }
                IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
                profile.setPlatform(IGGSDKConstant.ThirdAccountType.IGG_PASSPORT.getName());
                profile.setToken(tokenResult.getToken());
                // Goes through the static bind, so the session check (112206) and the addition of
                // the binding profile on success apply here too.
                IGGThirdPartyAccountBindingScene.bind(guideline, profile, new IGGLogin.IGGBindThirdPartyAccountListener() {
                    @Override
                    public void onComplete(IGGException bindError, String iggId) {
                        listener.onComplete(bindError, iggId);
                    }
                });
            }
        });
    }

    /**
     * Hands the activity result to the login manager, which holds the sign-in that bind started.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        loginManager.onActivityResult(requestCode, resultCode, data);
    }
}
