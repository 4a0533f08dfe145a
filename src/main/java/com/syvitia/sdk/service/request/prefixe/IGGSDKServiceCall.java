/*
 * Sends one request to a list of server prefixes, one at a time, until one answers. call starts
 * the chain at index 0, and send builds the HTTP request for that prefix and enqueues it. The
 * enqueue callbacks either end the chain through finish or call send again with the next index.
 * Each attempt is a separate asynchronous request, so call returns before any answer comes. The
 * prefix list must hold at least one entry, or prefixes.get(0) throws IndexOutOfBoundsException.
 */
package com.syvitia.sdk.service.request.prefixe;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.helper.prefixengine.LinkInfo;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.request.HTTPRequestStringBody;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import java.util.List;

/**
 * Sends a request to the prefixes of its URL builder in turn, through HTTPClientImpl: when a prefix
 * gives no answer ("4000") the next one is tried; the prefix that answers is picked. The listener
 * (main thread) gets the body with noneException() for a 2xx status, "5000" for another status,
 * "4000" when no prefix answered. A prefix's own timeout (seconds) is used when it has one.
 */
public class IGGSDKServiceCall {

    private static final String TAG = "IGGSDKServiceCall";

    /**
     * Given in milliseconds and used for both the connect and the read timeout when the prefix
     * sets no positive timeout.
     */
    private static final int DEFAULT_TIMEOUT = 10000;

    public void call(IGGServiceRequest request) {
        send(request, request.getServiceURLBuilder().getPrefixes(), 0);
    }

    private void send(final IGGServiceRequest request, final List<LinkInfo> prefixes, final int index) {
        final LinkInfo prefix = prefixes.get(index);
        // The cast applies to getTimeout() before the multiplication, so a prefix timeout of 5
        // gives 5000 ms, and 0 or below gives 10000 ms.
        int timeout = prefix.getTimeout() > 0 ? (int) prefix.getTimeout() * 1000 : DEFAULT_TIMEOUT;
        String url = prefix.getPrefix() + request.getPath();
        HTTPRequest.Builder builder = new HTTPRequest.Builder()
                .headers(request.getHeads())
                .requestConfig(new HTTPRequestConfig().newBuilder().connectTimeout(timeout).readTimeout(timeout).build());
        // For POST the parameters go in a string body, and for GET the builder puts them on the
        // URL.
        if (request.getMethod() == IGGServiceRequest.RequestMethod.POST) {
            builder.method(HTTPRequest.POST).url(url).body(new HTTPRequestStringBody(request.getParameters()));
        } else {
            builder.method(HTTPRequest.GET).url(url, request.getParameters());
        }
        new HTTPClientImpl().enqueue(builder.build(), new HTTPClientImpl.Callback() {
            @Override
            public void onResponse(HTTPRequest httpRequest, HTTPResponse response) {
                // Any HTTP response, including a non-2xx status, counts as an answer, so this
                // prefix is recorded as picked and no further prefix is tried.
                request.getServiceURLBuilder().setPickPrefix(ModulesManager.getContext(), prefix);
                IGGException exception = response.isSuccess() ? IGGException.noneException() : IGGException.exception("5000");
                finish(request, exception, response.getBody().getString());
            }

            @Override
            public void onConnectionError(HTTPRequest httpRequest, HTTPException e) {
                // Only a connection error moves on to the next prefix. With three prefixes,
                // failures at indexes 0 and 1 lead to index 2, and a failure there ends the chain
                // with "4000" and a null body.
                if (index + 1 < prefixes.size()) {
                    LogUtils.i(TAG, "no answer from " + prefix.getPrefix() + ", next prefix.");
                    send(request, prefixes, index + 1);
                } else {
                    finish(request, IGGException.exception("4000"), null);
                }
            }
        });
    }

    /**
     * With no listener set, the result is dropped.
     */
    private static void finish(IGGServiceRequest request, IGGException exception, String response) {
        if (request.getRequestFinishListener() != null) {
            request.getRequestFinishListener().onFinished(exception, response);
        }
    }
}
