package com.syvitia.sdk.service.network.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syvitia.sdk.service.interceptors.EventCollectionLogInterceptor;
import com.syvitia.sdk.service.interceptors.HeaderIGGVerInterceptor;
import com.syvitia.sdk.service.interceptors.IGGStringContentCacheInterceptor;
import com.syvitia.sdk.service.interceptors.UserAgentInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestBody;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.network.http.response.HTTPResponseBody;
import com.syvitia.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * The HTTP client that every request of the SDK passes through (HttpURLConnection). Before a
 * request is sent, the headers of its delegate are added and the interceptors run; after it, the
 * interceptors see the response or the failure.
 * <p>
 * When the system property {@code sdk.server} is set (e.g. "http://127.0.0.1:8080"), scheme, host
 * and port of every request are replaced by it, path and query are kept, and the host the request
 * was meant for goes along in the X-Forwarded-Host header.
 */
public class HTTPClientImpl {

    private static final String TAG = "HTTPClientImpl";

    public static final String SERVER_PROPERTY = "sdk.server";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    private final List<HTTPInterceptor> interceptors = new ArrayList<>();

    /**
     * A client with the interceptors every request runs: User-Agent and Charset, IGG-Ver by path,
     * the ETag cache of requests that ask for it, and the report of failed API calls.
     */
    public HTTPClientImpl() {
        interceptors.add(new UserAgentInterceptor());
        interceptors.add(new HeaderIGGVerInterceptor());
        interceptors.add(new IGGStringContentCacheInterceptor());
        interceptors.add(new EventCollectionLogInterceptor());
    }

    /**
     * Adds an interceptor that runs after the ones already there.
     */
    public void addInterceptor(HTTPInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    /**
     * Sends the request on a background thread; the callback runs on the main thread, unless the
     * call was cancelled first.
     */
    public HTTPCall enqueue(final HTTPRequest request, final Callback callback) {
        final HTTPTask task = new HTTPTask(new HTTPTask.TaksRunnable() {
            @Override
            HttpResult httpRequest() {
                return execute(request);
            }
        });
        final HTTPCall[] call = new HTTPCall[1];
        FutureTask<Void> future = new FutureTask<Void>(task, null) {
            @Override
            protected void done() {
                if (isCancelled()) {
                    return;
                }
                final HttpResult result = task.getResult();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (call[0].isCancelled()) {
                            LogUtils.d(TAG, "call cancelled, result dropped: " + request.getUrl());
                            return;
                        }
                        if (result.getException() != null) {
                            callback.onConnectionError(request, result.getException());
                        } else {
                            callback.onResponse(request, result.getResponse());
                        }
                    }
                });
            }
        };
        call[0] = new HTTPCall(future);
        EXECUTOR.execute(future);
        return call[0];
    }

    /**
     * Sends the request on the calling thread. The result holds either the response (any status)
     * or the exception that kept the server's answer from arriving.
     * <p>
     * What is sent is a copy of the request: the delegate's headers and the interceptors'
     * changes go into the copy, while interceptResponse and interceptException get the request
     * as the caller built it, so a request can be sent again as it was.
     */
    public HttpResult execute(HTTPRequest request) {
        HttpResult result = new HttpResult();
        HttpURLConnection connection = null;
        HTTPRequest runRequest = request.newBuilder().build();
        try {
            if (runRequest.getHeadersDelegate() != null) {
                runRequest.getHeaders().addHeaders(runRequest.getHeadersDelegate().getHeaders());
            }
            if (runRequest.getUrl() == null) {
                throw new HTTPException(HTTPExceptionCode.INVALID_URL, "request has no valid url");
            }
            for (HTTPInterceptor interceptor : interceptors) {
                interceptor.interceptRequest(runRequest);
            }

            URL url = serverURL(runRequest.getUrl());
            LogUtils.d(TAG, runRequest.getMethod() + " " + url);
            connection = (HttpURLConnection) url.openConnection();
            HTTPRequestConfig config = runRequest.getHttpRequestConfig();
            if (config == null) {
                config = new HTTPRequestConfig();
            }
            connection.setConnectTimeout(config.getConnectTimeout());
            connection.setReadTimeout(config.getReadTimeout());
            connection.setRequestMethod(runRequest.getMethod() == null ? HTTPRequest.GET : runRequest.getMethod());
            connection.setUseCaches(false);
            if (url != runRequest.getUrl()) {
                connection.setRequestProperty("X-Forwarded-Host", runRequest.getUrl().getAuthority());
            }

            HTTPRequestBody body = runRequest.getBody();
            boolean writeBody = body != null && runRequest.enableDoOutput();
            if (writeBody) {
                // Set before the request's own headers, so a Content-Type given there wins.
                connection.setRequestProperty("Content-Type", body.getContentType());
            }
            Map<String, String> headers = runRequest.getHeaders() == null ? null : runRequest.getHeaders().getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getKey() != null && header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (writeBody) {
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                try {
                    body.readBytes(os, runRequest.getWriteListener());
                } finally {
                    os.close();
                }
            }

            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            HTTPResponse response = new HTTPResponse(code, connection.getHeaderFields(), new HTTPResponseBody(readText(in)));
            for (HTTPInterceptor interceptor : interceptors) {
                interceptor.interceptResponse(request, response);
            }
            result.response = response;
        } catch (HTTPException e) {
            result.exception = e;
        } catch (SocketTimeoutException e) {
            result.exception = new HTTPException(HTTPExceptionCode.TIMEOUT, e);
        } catch (MalformedURLException | ClassCastException | IllegalArgumentException e) {
            result.exception = new HTTPException(HTTPExceptionCode.INVALID_URL, e);
        } catch (Exception e) {
            result.exception = new HTTPException(HTTPExceptionCode.CONNECTION_FAILED, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (result.exception != null) {
            LogUtils.e(TAG, "request failed: " + request.getUrl(), result.exception.getThrowable());
            for (HTTPInterceptor interceptor : interceptors) {
                interceptor.interceptException(request, result.exception);
            }
        }
        return result;
    }

    /**
     * The URL the request is sent to: the request's own, or, when sdk.server is set, its path and
     * query on that server.
     */
    public static URL serverURL(URL url) throws MalformedURLException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return new URL(server + url.getFile());
    }

    private static String readText(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public interface Callback {
        void onResponse(HTTPRequest request, HTTPResponse response);

        void onConnectionError(HTTPRequest request, HTTPException e);
    }

    public static class HttpResult {
        private HTTPResponse response;
        private HTTPException exception;

        public HTTPResponse getResponse() {
            return response;
        }

        public HTTPException getException() {
            return exception;
        }
    }
}
