package com.syvitia.sdk.realname.service;

import com.syvitia.sdk.realname.IGGVerificationStateListener;

public interface RealNameVerificationService {
    /**
     * Asks the server for the verification state of the player the access key belongs to. On
     * success the listener gets the server time in milliseconds; on failure a null result.
     */
    void requestState(String accessKey, IGGVerificationStateListener listener);
}
