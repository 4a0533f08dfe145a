package com.syvitia.sdk.accountmanagementguideline.bindscene;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request2.IGGLogin;
import com.syvitia.sdk.service.request2.IGGThirdPartyAuthorizationProfile;

/**
 * Binds a third-party account to the guideline's session; a bind that succeeds is added to the
 * user profile's bindings.
 */
public class IGGThirdPartyAccountBindingScene {

    public interface IGGThirdPartyAccountBindListener {
        /**
         * On failure iggId is the IGG account the third-party account is already bound to, or ""
         * when there is none.
         */
        void onComplete(IGGException error, String iggId);
    }

    private final IGGAccountManagementGuideline guideline;

    public IGGThirdPartyAccountBindingScene(IGGAccountManagementGuideline guideline) {
        this.guideline = guideline;
    }

    public void bind(final IGGThirdPartyAuthorizationProfile profile, final IGGThirdPartyAccountBindListener listener) {
        bind(guideline, profile, new IGGLogin.IGGBindThirdPartyAccountListener() {
            @Override
            public void onComplete(IGGException error, String iggId) {
                listener.onComplete(error, iggId);
            }
        });
    }

    /**
     * The bind request for the guideline's session (error 112206 without one).
     */
    static void bind(final IGGAccountManagementGuideline guideline, final IGGThirdPartyAuthorizationProfile profile,
                     final IGGLogin.IGGBindThirdPartyAccountListener listener) {
        IGGSession session = guideline.getProxy().getIGGSession();
        if (session == null) {
            listener.onComplete(IGGException.exception("112206", "10"), "");
            return;
        }
        new IGGLogin().bindToThirdPartyAccount(session.getAccesskey(), profile, new IGGLogin.IGGBindThirdPartyAccountListener() {
            @Override
            public void onComplete(IGGException error, String iggId) {
                if (error.isNone()) {
                    IGGUserBindingProfile bindingProfile = new IGGUserBindingProfile();
                    bindingProfile.setType(profile.getPlatform());
                    bindingProfile.setHasBound(true);
                    guideline.addUserBindingProfile(bindingProfile);
                }
                listener.onComplete(error, iggId);
            }
        });
    }
}
