/*
 * Sends GET and POST requests to the API gateway through HTTPClientImpl, walking the prefix list
 * the prefix engine returns for the path. Each attempt builds a request on one prefix with that
 * prefix's own timeout. On a connection error, the callback sends again on the next prefix. The
 * first response of any status picks its prefix and goes to the caller. Headers come from the
 * builder given to setHeadersBuilder and are read when each attempt is sent.
 */
package com.syvitia.sdk.service.request.api;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.service.helper.prefixengine.IGGRuleType;
import com.syvitia.sdk.service.helper.prefixengine.LinkInfo;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.request.HTTPRequestStringBody;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilder;
import com.syvitia.sdk.utils.modules.ModulesManager;

import java.util.List;
import java.util.Map;

/**
 * Sends requests to the API gateway: its prefixes (the server list, else the default hosts) are
 * tried in order while the connection fails, and the one that answers is picked for the next
 * requests. The query goes into the URL, the body fields are form-encoded.
 */
public class HTTPService {
    /**
     * Used when a prefix gives no positive timeout; it is in seconds, unlike the milliseconds of
     * HTTPRequestConfig.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 10;
    /**
     * Checked as each attempt is built; while it is null, no gateway headers are attached.
     */
    private APIGatewayDefaultHeadersBuilder headersBuilder;

    /**
     * Headers each request of this service gets when it is sent.
     */
    public void setHeadersBuilder(APIGatewayDefaultHeadersBuilder headersBuilder) {
        this.headersBuilder = headersBuilder;
    }

    public void get(String path, Map<String, String> query, Map<String, String> body, HTTPServiceCallback callback) {
        send(HTTPRequest.GET, path, query, body, callback);
    }

    public void post(String path, Map<String, String> query, Map<String, String> body, HTTPServiceCallback callback) {
        send(HTTPRequest.POST, path, query, body, callback);
    }

    private void send(String method, String path, Map<String, String> query, Map<String, String> body,
                      HTTPServiceCallback callback) {
        IGGServiceURLBuilder builder = ModulesManager.serviceURLBuilderManager().getServiceURLBuilder(
                IGGConfigurationManager.sharedInstance().configuration(), IGGRuleType.APIGATEWAY, path);
        // The walk starts at the first prefix, so the list needs at least one entry.
        send(method, path, query, body, builder, builder.getPrefixes(), 0, callback);
    }

    private void send(final String method, final String path, final Map<String, String> query,
                      final Map<String, String> body, final IGGServiceURLBuilder builder,
                      final List<LinkInfo> prefixes, final int index, final HTTPServiceCallback callback) {
        final LinkInfo prefix = prefixes.get(index);
        // The prefix timeout is in seconds and serves as both the connect and the read timeout;
        // e.g. 5 gives 5000 ms, while 0 or less falls back to 10, giving 10000 ms.
        int timeout = (int) (prefix.getTimeout() > 0 ? prefix.getTimeout() : DEFAULT_TIMEOUT_SECONDS) * 1000;
        HTTPRequest.Builder request = new HTTPRequest.Builder()
                .method(method)
                .url(HTTPRequest.Builder.urlAppendQuery(prefix.getPrefix() + path, query))
                .requestConfig(new HTTPRequestConfig().newBuilder().connectTimeout(timeout).readTimeout(timeout).build());
        // Whether a body is attached depends only on whether body is null, not on the method, so a
        // GET given a body sends one too.
        if (body != null) {
            request.body(new HTTPRequestStringBody(body));
        }
        // The request is built before the delegate is set, so the lambda can hand this very
        // request to headersBuilder.build.
        final HTTPRequest built = request.build();
        if (headersBuilder != null) {
            built.setHeadersDelegate(() -> headersBuilder.build(built));
        }
        new HTTPClientImpl().enqueue(built, new HTTPClientImpl.Callback() {
            @Override
            public void onConnectionError(HTTPRequest httpRequest, HTTPException httpException) {
                // Only connection errors move on to the next prefix, reusing the same query, body,
                // builder and callback. After the last prefix, the caller sees only the final
                // attempt's error.
                if (index + 1 < prefixes.size()) {
                    send(method, path, query, body, builder, prefixes, index + 1, callback);
                } else {
                    callback.onConnectionError(httpRequest, httpException);
                }
            }

            @Override
            public void onResponse(HTTPRequest httpRequest, HTTPResponse response) {
                // Any status, a non-2xx one included, counts as an answer and records this prefix
                // in the shared builder.
                builder.setPickPrefix(ModulesManager.getContext(), prefix);
                callback.onResponse(httpRequest, response);
            }
        });
    }
}
