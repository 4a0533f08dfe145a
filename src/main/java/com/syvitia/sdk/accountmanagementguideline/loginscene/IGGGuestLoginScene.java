/*
 * Runs the device guest account through the generic third-party login flow. guestProfile builds a
 * profile from the guest login type's value and the device guest identifier. Each public method
 * builds that profile afresh and, if building it fails, answers its own listener without making
 * any request. Otherwise the call goes to the wrapped IGGThirdPartyAccountLoginScene, and its
 * result comes back unchanged, so adopting the session happens there and not here.
 */
package com.syvitia.sdk.accountmanagementguideline.loginscene;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGDeviceGuest;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request2.IGGThirdPartyAuthorizationProfile;
import com.syvitia.util.LogUtils;

/**
 * Login with the device's guest account: the guest id goes to the third-party requests as an
 * account of type "guest". Without a guest id every step fails with 110204.
 */
public class IGGGuestLoginScene {
    private static final String TAG = "IGGGuestLoginScene";

    public interface IGGGuestLoginCheckingListener {
        void onComplete(IGGException error, boolean hasBound, String candidateIGGId);
    }

    public interface IGGGuestLoginListener {
        void onComplete(IGGException error, IGGSession session);
    }

    public interface IGGGuestCreateAndLoginListener {
        void onComplete(IGGException error, IGGSession session);
    }

    /**
     * All three flows are delegated to this scene, which is built from the given IGGLogin, so a
     * login through it adopts the session on that same IGGLogin.
     */
    private final IGGThirdPartyAccountLoginScene scene;

    public IGGGuestLoginScene(IGGLogin login) {
        this.scene = new IGGThirdPartyAccountLoginScene(login);
    }

    /**
     * Any exception while building the profile is logged and becomes null, and each caller turns
     * that null into its own error instead of letting the exception propagate.
     */
    private IGGThirdPartyAuthorizationProfile guestProfile() {
        try {
            IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
            profile.setPlatform(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.GUEST));
            // A new IGGDeviceGuest is created for each profile; the scene keeps no guest state of
            // its own between calls.
            profile.setToken(new IGGDeviceGuest().getIdentifier());
            return profile;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }

    public void checkCandidate(final IGGGuestLoginCheckingListener listener) {
        IGGThirdPartyAuthorizationProfile profile = guestProfile();
        if (profile == null) {
            // The failure is reported synchronously on the caller's thread, with hasBound false
            // and no candidate id, and no request is made.
            listener.onComplete(IGGException.exception("110204", "10"), false, null);
            return;
        }
        // The anonymous listener only forwards the three values, so the check's error, binding
        // flag and candidate id arrive unchanged.
        scene.checkCandidate(profile, new IGGThirdPartyAccountLoginScene.IGGThirdPartyAccountLoginCheckListener() {
            @Override
            public void onComplete(IGGException error, boolean hasBound, String candidateIGGId) {
                listener.onComplete(error, hasBound, candidateIGGId);
            }
        });
    }

    public void login(final IGGGuestLoginListener listener) {
        IGGThirdPartyAuthorizationProfile profile = guestProfile();
        if (profile == null) {
            listener.onComplete(IGGException.exception("110204", "10"), null);
            return;
        }
        scene.login(profile, new IGGThirdPartyAccountLoginScene.IGGThirdPartyAccountLoginListener() {
            @Override
            public void onComplete(IGGException error, IGGSession session) {
                listener.onComplete(error, session);
            }
        });
    }

    public void createAndLogin(final IGGGuestCreateAndLoginListener listener) {
        IGGThirdPartyAuthorizationProfile profile = guestProfile();
        if (profile == null) {
            listener.onComplete(IGGException.exception("110204", "10"), null);
            return;
        }
        // The wrapped scene adopts the new session with its create flag set; this class adds
        // nothing on top of it.
        scene.createAndLogin(profile, new IGGThirdPartyAccountLoginScene.IGGThirdPartyAccountCreateAndLoginListener() {
            @Override
            public void onComplete(IGGException error, IGGSession session) {
                listener.onComplete(error, session);
            }
        });
    }
}
