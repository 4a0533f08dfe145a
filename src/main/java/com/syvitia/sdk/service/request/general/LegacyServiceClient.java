/*
 * Implements the legacy client on HTTPClientImpl. Each call builds its request with
 * IGGService.newRequest and maps the outcome to the listener's error codes. GET requests use a
 * client carrying UserDefined304Interceptor, while POST requests use a plain one. getRequest and
 * postRequest resend once after a connection error; getRequestWithourRetry sends once, returns the
 * HTTPCall and passes the lower-cased headers. A new client is made for every call, so clients are
 * not shared between requests.
 */
package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.interceptors.UserDefined304Interceptor;
import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.syvitia.sdk.service.request.IGGService;
import com.syvitia.util.LogUtils;

import java.util.Map;

/**
 * ILegacyServiceClient on HTTPClientImpl. GET requests also run the X-ETag cache
 * (UserDefined304Interceptor), so content the server reports unchanged is served from the cache.
 */
public class LegacyServiceClient implements ILegacyServiceClient {

    private static final String TAG = "LegacyServiceClient";
    /**
     * Connect and read timeout, in ms, for getRequest and postRequest.
     */
    private static final int TIMEOUT = 10000;
    /**
     * The number of resends after a connection error; 1 allows at most two attempts.
     */
    private static final int RETRY_TIMES = 1;

    @Override
    public void getRequest(String url, Map<String, String> params, IGGService.HeaderDelegate headerDelegate,
                           GeneralRequestListener listener) {
        HTTPRequest request = IGGService.newRequest(HTTPRequest.GET, url, params, TIMEOUT, TIMEOUT, headerDelegate);
        send(getClient(), request, RETRY_TIMES, listener);
    }

    @Override
    public void postRequest(String url, Map<String, String> params, IGGService.HeaderDelegate headerDelegate,
                            GeneralRequestListener listener) {
        HTTPRequest request = IGGService.newRequest(HTTPRequest.POST, url, params, TIMEOUT, TIMEOUT, headerDelegate);
        // A client without the 304 interceptor, so POST answers skip the X-ETag cache.
        send(new HTTPClientImpl(), request, RETRY_TIMES, listener);
    }

    @Override
    public HTTPCall getRequestWithourRetry(String url, Map<String, String> params, int timeout,
                                           IGGService.HeaderDelegate headerDelegate, final HeadersRequestListener listener) {
        // The caller's timeout serves as both the connect and the read timeout; a connection error
        // goes straight to the listener.
        HTTPRequest request = IGGService.newRequest(HTTPRequest.GET, url, params, timeout, timeout, headerDelegate);
        return getClient().enqueue(request, new HTTPClientImpl.Callback() {
            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                // Headers and body are passed on for any status; only the exception tells a 2xx
                // answer from other codes.
                listener.onHeadersRequestFinished(toException(response),
                        new HTTPResponseLowerCaseHeaders(response.getHeaders()), response.getBody().getString());
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException e) {
                // Without an answer, no headers or text can be passed on, so both are null.
                listener.onHeadersRequestFinished(IGGException.exception("4000"), null, null);
            }
        });
    }

    private HTTPClientImpl getClient() {
        HTTPClientImpl client = new HTTPClientImpl();
        // Added here because each GET gets its own fresh client.
        client.addInterceptor(new UserDefined304Interceptor());
        return client;
    }

    private void send(final HTTPClientImpl client, final HTTPRequest request, final int retryTimes,
                      final GeneralRequestListener listener) {
        client.enqueue(request, new HTTPClientImpl.Callback() {
            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                // A non-2xx answer still delivers its code and body, with 5000 as the error.
                listener.onGeneralRequestFinished(toException(response), response.getCode(), response.getBody().getString());
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException e) {
                // The same client and request are sent again with the count lowered; e.g. starting
                // at 1, the resend runs with 0, and its connection error reaches the listener as
                // 4000.
                if (retryTimes > 0) {
                    LogUtils.i(TAG, "no answer, retry: " + request.getUrl());
                    send(client, request, retryTimes - 1, listener);
                    return;
                }
                listener.onGeneralRequestFinished(IGGException.exception("4000"), null, null);
            }
        });
    }

    /**
     * Only the status decides: 200 to 299 gives noneException, and any other code, e.g. 404, gives
     * 5000.
     */
    private static IGGException toException(HTTPResponse response) {
        if (response.isSuccess()) {
            return IGGException.noneException();
        }
        return IGGException.exception("5000");
    }
}
