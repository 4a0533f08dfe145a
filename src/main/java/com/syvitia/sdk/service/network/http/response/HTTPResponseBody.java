package com.syvitia.sdk.service.network.http.response;

/**
 * Response body, decoded as UTF-8 text.
 */
public class HTTPResponseBody {

    private final String content;

    public HTTPResponseBody(String content) {
        this.content = content;
    }

    public String getString() {
        return content;
    }
}
