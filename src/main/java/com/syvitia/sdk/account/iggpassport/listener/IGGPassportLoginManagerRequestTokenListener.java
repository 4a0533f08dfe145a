package com.syvitia.sdk.account.iggpassport.listener;

import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.error.IGGException;

public interface IGGPassportLoginManagerRequestTokenListener {
    /**
     * @param exception none on success; 114103 when the user cancelled, 114104 when the page
     *                  returned no token
     * @param result    the token on success, null otherwise
     */
    void onLoginIGGPassportResult(IGGException exception, IGGPassportTokenResult result);
}
