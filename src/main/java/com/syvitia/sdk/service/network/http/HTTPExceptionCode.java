package com.syvitia.sdk.service.network.http;

/**
 * Why a request got no HTTP response: the URL could not be used, the connect or read timed out,
 * or the connection failed while sending or receiving.
 */
public enum HTTPExceptionCode {
    INVALID_URL(1),
    TIMEOUT(2),
    CONNECTION_FAILED(3);

    private final int code;

    HTTPExceptionCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
