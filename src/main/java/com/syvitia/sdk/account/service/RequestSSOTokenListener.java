package com.syvitia.sdk.account.service;

import com.syvitia.sdk.account.ssotoken.IGGSSOToken;
import com.syvitia.sdk.error.IGGException;

public interface RequestSSOTokenListener {

    /**
     * ssoToken is null when error is occurred.
     */
    void onFinished(IGGException error, IGGSSOToken ssoToken);
}
