/*
 * Adds ETag-based conditional requests for callers that opt in by putting the HEADERS marker into
 * their request headers. On the request side it looks up the cached ETag for the full URL, sends
 * it as If-None-Match and drops the marker. On the response side, 200 and 304 go to the base
 * class's cache handling and all other codes are ignored.
 */
package com.syvitia.sdk.service.interceptors;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class IGGStringContentCacheInterceptor extends ETagCacheInterceptor {

    private static final String TAG = "StringContentCacheInterceptor";

    /**
     * Public so callers can merge it into their request headers to opt in. Only the key is tested,
     * never its value.
     */
    public static final Map<String, String> HEADERS = new HashMap<>();

    private static final String STRING_CONTENT_CACHE_ENABLE = "STRING_CONTENT_CACHE_ENABLE";

    static {
        HEADERS.put(STRING_CONTENT_CACHE_ENABLE, "true");
    }

    private boolean isEnable(HTTPRequest runRequest) {
        Map<String, String> requestHeaders = runRequest.getHeaders().getHeaders();
        boolean result = requestHeaders != null && requestHeaders.containsKey(STRING_CONTENT_CACHE_ENABLE);
        return result;
    }

    @Override
    String getEtagKey() {
        return "ETag";
    }

    @Override
    public void interceptRequest(HTTPRequest runRequest) {
        if (!isEnable(runRequest)) {
            return;
        }

        long startTime = System.currentTimeMillis();
        String eTag = cacher.readETagFromCache(runRequest.getUrl().toString());
        long elapsed = System.currentTimeMillis() - startTime;
        LogUtils.d(TAG, "get eTag from cache elapsed time (ms):" + elapsed);
        runRequest.getHeaders().addHeader("If-None-Match", eTag);
        runRequest.getHeaders().getHeaders().remove(STRING_CONTENT_CACHE_ENABLE);
    }

    @Override
    public void interceptResponse(HTTPRequest runRequest, HTTPResponse response) {
        // The same marker test as on the request side gates this method. A null URL then also
        // stops handling.
        if (!isEnable(runRequest)) {
            return;
        }

        if (runRequest.getUrl() == null) {
            return;
        }

        String url = runRequest.getUrl().toString();
        int code = response.getCode();
        switch (code) {
            case 200:
                interceptHttpOk(response, url);
                break;
            case 304:
                interceptHttpNotModified(response, url);
                break;
        }
    }

    @Override
    public void interceptException(HTTPRequest runRequest, HTTPException e) {

    }

}
