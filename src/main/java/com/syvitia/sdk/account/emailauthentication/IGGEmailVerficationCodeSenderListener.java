package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.error.IGGException;

public interface IGGEmailVerficationCodeSenderListener {
    /**
     * @param result the seconds to wait before another code may be sent; null on error
     */
    void onSend(IGGException error, IGGEmailVerficationCodeSenderResult result);
}
