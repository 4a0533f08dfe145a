package com.syvitia.sdk.realname;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;

/**
 * Result of a state request. A set error with a non-null result means the result came from the
 * cache, and timeStamp (milliseconds) is when it was cached; without an error timeStamp is the
 * server time of the reply.
 */
public interface IGGVerificationStateListener {
    void onResult(IGGException error, IGGRealNameVerificationResult result, long timeStamp);
}
