package com.syvitia.sdk.kit.listener;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;

/**
 * Told how Kungfu.quickLogin ended: with an error, or with the logged-in session.
 */
public interface IGGQuickLoginListener {
    void OnError(IGGException exception);

    void OnLoggedIn(IGGSession session);
}
