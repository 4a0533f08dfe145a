package com.syvitia.sdk.service.request.api;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;

/**
 * The answer of an API-gateway request, on the main thread.
 */
public interface HTTPServiceCallback {

    void onConnectionError(HTTPRequest request, HTTPException httpException);

    void onResponse(HTTPRequest request, HTTPResponse response);
}
