/*
 * Describes one outgoing HTTP request: URL, method, headers, body, progress listener and
 * per-request config. A Builder assembles the request and parses the URL; newBuilder copies an
 * existing request into a Builder so a variant can be made without changing the original. Headers
 * are copied into a fresh map for the builder, the config is rebuilt through its own builder, and
 * the body, listener and headers delegate are shared by reference.
 */
package com.syvitia.sdk.service.network.http.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.syvitia.util.IGGURLEncoder;
import com.syvitia.util.LogUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class HTTPRequest {
    public static final String PUT = "PUT";
    public static final String PATCH = "PATCH";
    public static final String POST = "POST";
    public static final String GET = "GET";
    private URL url;
    private String method;
    private HTTPRequestHeaders headers = new HTTPRequestHeaders();
    private HTTPRequestBody body;
    private HTTPRequestHeadersDelegate headersDelegate;
    private HTTPRequestWriteListener writeListener;
    /**
     * Starts as a default config so a request built without one still has a non-null value until
     * the builder assigns its own.
     */
    private HTTPRequestConfig httpRequestConfig = new HTTPRequestConfig();
    /**
     * Only consulted for "GET" requests; other methods always enable output.
     */
    private boolean enableDoOutput;

    /**
     * Returns the stored flag only for "GET"; PUT, PATCH, POST or any other method string,
     * including null, yields true.
     */
    public boolean enableDoOutput() {
        if (TextUtils.equals(method, GET))
            return enableDoOutput;
        return true;
    }

    public HTTPRequestBody getBody() {
        return body;
    }

    public HTTPRequestHeaders getHeaders() {
        return headers;
    }

    public HTTPRequestHeadersDelegate getHeadersDelegate() {
        return headersDelegate;
    }

    public HTTPRequestConfig getHttpRequestConfig() {
        return httpRequestConfig;
    }

    public String getMethod() {
        return method;
    }

    public URL getUrl() {
        return url;
    }

    public HTTPRequestWriteListener getWriteListener() {
        return writeListener;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public void setBody(HTTPRequestBody body) {
        this.body = body;
    }

    public void setHeaders(HTTPRequestHeaders headers) {
        this.headers = headers;
    }

    public void setHeadersDelegate(HTTPRequestHeadersDelegate headersDelegate) {
        this.headersDelegate = headersDelegate;
    }

    /**
     * A null argument is ignored and the previous config is kept.
     */
    public void setHttpRequestConfig(@NonNull HTTPRequestConfig httpRequestConfig) {
        if (httpRequestConfig == null)
            return;
        this.httpRequestConfig = httpRequestConfig;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public void setWriteListener(HTTPRequestWriteListener writeListener) {
        this.writeListener = writeListener;
    }

    public static class Builder {
        private String url;
        private String method;
        private boolean enableDoOutput;
        private Map<String, String> headers;
        private HTTPRequestBody body;
        private HTTPRequestHeadersDelegate headersDelegate;
        private HTTPRequestWriteListener writeListener;
        private HTTPRequestConfig httpRequestConfig;

        public Builder() {
        }

        public Builder(HTTPRequest request) {
            if (request.getUrl() != null)
                this.url = request.getUrl().toString();
            this.method = request.getMethod();
            this.enableDoOutput = request.enableDoOutput;
            // Goes through the copy constructor so the builder gets its own map; editing the
            // copy's headers leaves the source request unchanged.
            this.headers = new HTTPRequestHeaders(request.headers).getHeaders();
            this.headersDelegate = request.headersDelegate;
            this.writeListener = request.writeListener;
            if (request.httpRequestConfig != null)
                this.httpRequestConfig = request.httpRequestConfig.newBuilder().build();
            if (request.body != null)
                this.body = request.body;
        }

        public static String urlAppendQuery(String url, Map<String, String> params) {
            if (params == null)
                return url;

            Set<String> keys = params.keySet();
            StringBuilder query = new StringBuilder("");
            for (String key : keys) {
                query.append(key).append("=").append(IGGURLEncoder.encode(params.get(key))).append("&");
            }

            if (query.length() > 0) {
                // Removes the trailing '&' left by the loop.
                query.deleteCharAt(query.length() - 1);
                url = url.contains("?") ? url + "&" + query : url + "?" + query;
            }

            return url;
        }

        public Builder body(HTTPRequestBody body) {
            this.body = body;
            return this;
        }

        public HTTPRequest build() {
            HTTPRequest request = new HTTPRequest();
            // A malformed URL string is logged, and the built request then has a null URL instead
            // of the builder throwing.
            try {
                request.url = new URL(url);
            } catch (MalformedURLException e) {
                LogUtils.e("", "", e);
            }
            request.method = this.method;
            request.enableDoOutput = this.enableDoOutput;
            // A null header map is skipped by addHeaders, leaving the request with an empty header
            // map.
            request.headers.addHeaders(this.headers);
            request.headersDelegate = this.headersDelegate;
            request.httpRequestConfig = this.httpRequestConfig;
            request.writeListener = this.writeListener;
            request.body = this.body;
            return request;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder headersDelegate(HTTPRequestHeadersDelegate headersDelegate) {
            this.headersDelegate = headersDelegate;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }


        public Builder requestConfig(HTTPRequestConfig httpRequestConfig) {
            this.httpRequestConfig = httpRequestConfig;
            return this;
        }

        /**
         * The Boolean is unboxed here, so passing null throws a NullPointerException.
         */
        public Builder setEnableDoOutput(Boolean enableDoOutput) {
            this.enableDoOutput = enableDoOutput;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder url(String url, Map<String, String> params) {
            this.url = urlAppendQuery(url, params);
            return this;
        }

        public Builder writeListener(HTTPRequestWriteListener writeListener) {
            this.writeListener = writeListener;
            return this;
        }
    }
}
