/*
 * Carries a failed HTTP call as a checked throwable paired with an HTTPExceptionCode; the code can
 * be changed afterwards with setError, and getThrowable returns the underlying cause.
 */
package com.syvitia.sdk.service.network.http;

public class HTTPException extends Throwable{

    private HTTPExceptionCode error;

    /**
     * A plain message is wrapped in a new Exception and stored as the cause, so getThrowable
     * returns that wrapper rather than null.
     */
    public HTTPException(HTTPExceptionCode error, String message) {
        super(new Exception(message));
        this.error = error;
    }

    public HTTPException(HTTPExceptionCode error, Throwable throwable) {
        super(throwable);
        this.error = error;
    }

    public HTTPExceptionCode getError() {
        return error;
    }

    public Throwable getThrowable() {
        return super.getCause();
    }

    public void setError(HTTPExceptionCode error) {
        this.error = error;
    }
}
