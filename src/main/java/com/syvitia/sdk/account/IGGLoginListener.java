package com.syvitia.sdk.account;

import com.syvitia.sdk.error.IGGException;

/**
 * The login finished callback of both login generations. The first generation (IGGAccountLogin,
 * request2.IGGLogin, iggpassport) reports an IGGAccountSession, the second (IGGLogin) an
 * IGGSession; IGGAccountSession extends IGGSession, so a first-generation report reaches a
 * listener that only overrides the IGGSession form.
 */
public interface IGGLoginListener {

    /**
     * Called when a second-generation login finished.
     */
    default void onLoginFinished(IGGException error, IGGSession session) {
    }

    /**
     * Called when a first-generation login finished; session is null on failure.
     */
    default void onLoginFinished(IGGException error, IGGAccountSession session) {
        onLoginFinished(error, (IGGSession) session);
    }

    /**
     * Called when the locally stored first-generation session turned out to be expired.
     */
    default void onLocalSessionExpired(boolean isThirdAccount, IGGAccountSession invalidatedSession) {
    }
}
