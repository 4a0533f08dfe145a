package com.syvitia.sdk.accountmanagementguideline;

import com.syvitia.sdk.account.IGGSession;

/**
 * The game's side of the account management guideline.
 */
public interface IGGAccountManagementGuidelineDelegate {

    /**
     * The server no longer accepts the session; it has been marked expired.
     */
    void onSessionExpired(IGGSession session);
}
