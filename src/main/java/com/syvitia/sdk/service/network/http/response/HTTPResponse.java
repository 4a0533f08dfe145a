package com.syvitia.sdk.service.network.http.response;

import java.util.List;
import java.util.Map;

/**
 * What the server answered: status code, header fields as the connection gives them (names keep
 * the server's case) and the body. Interceptors may replace code and body, e.g. with a cached copy.
 */
public class HTTPResponse {

    private int code;
    private Map<String, List<String>> headers;
    private HTTPResponseBody body;

    public HTTPResponse(int code, Map<String, List<String>> headers, HTTPResponseBody body) {
        this.code = code;
        this.headers = headers;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public HTTPResponseBody getBody() {
        return body;
    }

    public void setBody(HTTPResponseBody body) {
        this.body = body;
    }

    /**
     * Any 2xx code.
     */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }
}
