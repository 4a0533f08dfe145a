package com.syvitia.sdk.service.interceptors;

import android.text.TextUtils;

import com.syvitia.sdk.service.helper.HttpReponseCacher;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.network.http.response.HTTPResponseBody;
import com.syvitia.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import java.io.File;

/**
 * Base of the ETag caches: a fresh answer that carries an ETag (under the header name the subclass
 * gives) is stored per URL; a "not modified" answer gets the stored body back and becomes a 200.
 * Subclasses decide when a request takes part and send the stored ETag.
 */
public abstract class ETagCacheInterceptor implements HTTPInterceptor {

    private static final String TAG = "ETagCacheInterceptor";

    protected HttpReponseCacher cacher;

    public ETagCacheInterceptor() {
        File dir = new File(ModulesManager.getContext().getCacheDir(), "http_response");
        dir.mkdirs();
        cacher = new HttpReponseCacher(dir.getAbsolutePath());
    }

    /**
     * Name of the response header that carries the ETag.
     */
    abstract String getEtagKey();

    /**
     * Stores the body with its ETag; an answer without an ETag leaves the cache as it is.
     */
    protected void interceptHttpOk(HTTPResponse response, String url) {
        HTTPResponseLowerCaseHeaders headers = new HTTPResponseLowerCaseHeaders(response.getHeaders());
        String eTag = headers.getHeaderWithLowerCaseKey(getEtagKey());
        if (TextUtils.isEmpty(eTag) || response.getBody() == null) {
            return;
        }
        cacher.cacheHttpResponse(url, eTag, response.getBody().getString(),
                headers.getHeaderWithLowerCaseKey("Content-Type"));
    }

    /**
     * Serves the stored body as a 200. Without a stored body the answer is left as it came.
     */
    protected void interceptHttpNotModified(HTTPResponse response, String url) {
        String cached = cacher.readResponseFromCache(url);
        if (TextUtils.isEmpty(cached)) {
            LogUtils.w(TAG, "not modified, but nothing cached for " + url);
            return;
        }
        response.setCode(200);
        response.setBody(new HTTPResponseBody(cached));
    }
}
