/*
 * Hands out the binding scenes for one account management guideline, creating each one on first
 * request and returning the same instance afterwards. Every scene shares the guideline given to
 * the constructor; the Context is not kept.
 */
package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;

import com.syvitia.sdk.accountmanagementguideline.bindscene.IGGPassportBindingScene;
import com.syvitia.sdk.accountmanagementguideline.bindscene.IGGThirdPartyAccountBindingScene;

/**
 * The accounts the guideline can bind to the session: a third-party account, an IGG passport.
 * Each scene is made once.
 */
public class IGGAccountBindScene {
    /**
     * Passed to every scene made here, so they all bind for the same guideline.
     */
    private final IGGAccountManagementGuideline guideline;
    private IGGThirdPartyAccountBindingScene thirdPartyAccountBindingScene;
    private IGGPassportBindingScene passportBindingScene;

    public IGGAccountBindScene(Context context, IGGAccountManagementGuideline guideline) {
        this.guideline = guideline;
    }

    /**
     * Synchronized, so two threads asking at once get one scene, not two; both getters share the
     * same lock.
     */
    public synchronized IGGThirdPartyAccountBindingScene getThirdPartyAccountBindingScene() {
        if (thirdPartyAccountBindingScene == null) {
            thirdPartyAccountBindingScene = new IGGThirdPartyAccountBindingScene(guideline);
        }
        return thirdPartyAccountBindingScene;
    }

    public synchronized IGGPassportBindingScene getIGGPassportBindingScene() {
        if (passportBindingScene == null) {
            passportBindingScene = new IGGPassportBindingScene(guideline);
        }
        return passportBindingScene;
    }
}
