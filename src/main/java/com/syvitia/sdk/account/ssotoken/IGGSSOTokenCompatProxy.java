package com.syvitia.sdk.account.ssotoken;

import com.syvitia.sdk.error.IGGException;

/**
 * Supplies the web SSO token to the parts that open web pages (help desk, payment pages).
 */
public interface IGGSSOTokenCompatProxy {

    interface IGGGetWebSSOTokenListener {
        void onComplete(IGGException exception, String token);
    }

    void getSSOTokenForWeb(IGGGetWebSSOTokenListener listener);
}
