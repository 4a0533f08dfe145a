package com.syvitia.sdk.account;

/**
 * What the game tells the login and hears from it. The second generation (IGGLogin, the account
 * management guideline) reports an expired session; the first generation (IGGAccountLogin.login)
 * asks for a Facebook token to log in with.
 */
public interface IGGLoginDelegate {

    /**
     * Called when the server no longer accepts the current session's access key; the session has
     * already been marked expired.
     */
    void onSessionExpired(IGGSession session);

    /**
     * A Facebook user id and token to log in with instead of the stored session; null keeps the
     * stored session.
     */
    default IGGFaceBookPlatformAccessToken thirdPlatformAccessToken() {
        return null;
    }
}
