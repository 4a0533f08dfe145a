package com.syvitia.sdk.service.network.http;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;

/**
 * Hooks that HTTPClientImpl runs around every request: interceptRequest before the connection is
 * opened (it may change headers), then interceptResponse when the server answered, or
 * interceptException when it did not.
 */
public interface HTTPInterceptor {

    void interceptRequest(HTTPRequest runRequest);

    void interceptResponse(HTTPRequest runRequest, HTTPResponse response);

    void interceptException(HTTPRequest runRequest, HTTPException e);
}
