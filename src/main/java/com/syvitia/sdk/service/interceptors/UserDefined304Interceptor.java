/*
 * Implements a custom conditional-request scheme: X-If-None-Match on requests, and X-ETag as the
 * key for the base class. A not-modified result arrives as a 200 carrying an X-Status header, and
 * this class maps it onto the base class's cache handling.
 */
package com.syvitia.sdk.service.interceptors;

import android.text.TextUtils;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeaders;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.syvitia.util.LogUtils;

public class UserDefined304Interceptor extends ETagCacheInterceptor {

    private static final String TAG = "UserDefined304Interceptor";

    private static final String IF_NONE_MATCH = "X-If-None-Match";

    @Override
    String getEtagKey() {
        return "X-ETag";
    }

    @Override
    public void interceptRequest(HTTPRequest runRequest) {
        HTTPRequestHeaders headers = runRequest.getHeaders();
        // Headers are created when absent, so a request that arrived with no header object can
        // still carry the tag.
        if (headers == null) {
            headers = new HTTPRequestHeaders();
            runRequest.setHeaders(headers);
        }
        Object ifNoneMatch = headers.get(IF_NONE_MATCH);
        // A tag the caller set itself wins, and no cache lookup happens.
        if (ifNoneMatch != null) {
            return;
        }

        long startTime = System.currentTimeMillis();
        String eTag = cacher.readETagFromCache(runRequest.getUrl().toString());
        long elapsed = System.currentTimeMillis() - startTime;
        LogUtils.d(TAG, "get eTag from cache elapsed time (ms):" + elapsed);
        // Only a non-empty cached tag is sent.
        if (!TextUtils.isEmpty(eTag)) {
            headers.addHeader(IF_NONE_MATCH, eTag);
        }
    }

    @Override
    public void interceptResponse(HTTPRequest runRequest, HTTPResponse response) {
        if (runRequest.getUrl() == null) {
            return;
        }

        String url = runRequest.getUrl().toString();

        int httpCode = response.getCode();
        // Any code other than 200 leaves the cache alone.
        if (httpCode != 200) {
            return;
        }

        String statusStr = new HTTPResponseLowerCaseHeaders(response.getHeaders()).getHeaderWithLowerCaseKey("X-Status");
        // A missing or empty X-Status means an ordinary full response, which is handled as OK.
        if (TextUtils.isEmpty(statusStr)) {
            interceptHttpOk(response, url);
            return;
        }

        int status = com.syvitia.util.safelang.Integer.parseIntSafety(statusStr);
        if (status == 0) {
            return;
        }

        // Only 304 is acted on: X-Status "304" goes to interceptHttpNotModified. Any other value,
        // such as "200" or "500", does nothing, not even the OK handling.
        if (status == 304) {
            interceptHttpNotModified(response, url);
        }
    }

    @Override
    public void interceptException(HTTPRequest runRequest, HTTPException e) {

    }

}
