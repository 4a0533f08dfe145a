package com.syvitia.sdk.utils.common;

/**
 * Thrown for a wrong SDK set-up; it reaches the caller of initialize instead of a failure
 * callback.
 */
public class IGGThrowException extends RuntimeException {

    public IGGThrowException(String message) {
        super(message);
    }

    public IGGThrowException(String message, Throwable cause) {
        super(message, cause);
    }
}
