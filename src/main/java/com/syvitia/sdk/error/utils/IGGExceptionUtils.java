package com.syvitia.sdk.error.utils;

import com.syvitia.sdk.error.IGGException;

/**
 * Builds an SDK exception whose underlying exception is the code it was made from (a server's
 * error code, a transport code such as 4000, or a local code such as 200001).
 */
public class IGGExceptionUtils {

    public static IGGException instantiatedIGGException(String code, String level) {
        return IGGException.exception(code, level);
    }

    public static IGGException instantiatedIGGException(String code, String level, int underlyingCode) {
        return instantiatedIGGException(code, level, String.valueOf(underlyingCode));
    }

    public static IGGException instantiatedIGGException(String code, String level, String underlyingCode) {
        return IGGException.exception(code, level).underlyingException(IGGException.exception(underlyingCode));
    }
}
