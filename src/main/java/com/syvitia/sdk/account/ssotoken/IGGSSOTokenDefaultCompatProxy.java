package com.syvitia.sdk.account.ssotoken;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;

/**
 * The proxy used when the game sets none: the token of the current session.
 */
public class IGGSSOTokenDefaultCompatProxy implements IGGSSOTokenCompatProxy {
    private static final String EVENT_SOURCE = "IGGSDK_SSO_TOKEN_PROXY";
    /**
     * Reported when there is no session to ask a token for.
     */
    private static final String NO_SESSION_CODE = "115005";

    @Override
    public void getSSOTokenForWeb(final IGGGetWebSSOTokenListener listener) {
        IGGSession session = IGGSessionManager.sharedInstance().currentSession();
        if (session == null) {
            listener.onComplete(IGGException.exception(NO_SESSION_CODE, "10"), null);
            return;
        }
        session.requestSSOTokenForWeb(EVENT_SOURCE, new IGGSession.IGGRequestSSOTokenForWebListener() {
            @Override
            public void onComplete(IGGException error, String ssoToken) {
                listener.onComplete(error, ssoToken);
            }
        });
    }
}
