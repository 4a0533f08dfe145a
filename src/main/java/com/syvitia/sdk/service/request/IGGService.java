package com.syvitia.sdk.service.request;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.request.HTTPRequestStringBody;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the CGI servers, sent through HTTPClientImpl; listeners run on the main thread.
 * <p>
 * A CGI answer is a JSON object, {"errCode":0,"errStr":"","shortErrCode":"0","result":...}. The
 * listener gets the body text and a JSONObject by the kind of request: "general" requests the whole
 * answer, "flat struct" ones the result object, "unflat struct" ones the first entry of the result
 * (result["0"], or result[0] when it is an array); null when the answer has no such part. The
 * server's own error codes stay in the answer for the caller to read.
 * <p>
 * Errors: "4000" no answer (connection failed or timed out), "5000" the HTTP status is not 2xx,
 * "5001" the body is not a JSON object; otherwise IGGException.noneException().
 */
public class IGGService {

    private static final String TAG = "IGGService";

    private static final int DEFAULT_TIMEOUT = 10000;

    private static final String NO_ANSWER = "4000";
    private static final String HTTP_STATUS_ERROR = "5000";
    private static final String PARSE_ERROR = "5001";

    private enum Struct {
        GENERAL, FLAT, UNFLAT
    }

    public void CGIGetRequest(String url, HashMap<String, String> params, int connectTimeout, int readTimeout,
                              HeaderDelegate headerDelegate, CGIRequestListener listener) {
        CGIRequest(HTTPRequest.GET, url, params, connectTimeout, readTimeout, headerDelegate, Struct.FLAT, listener);
    }

    public void CGIGetRequestForUnflatStruct(String url, HashMap<String, String> params, HeaderDelegate headerDelegate,
                                             CGIRequestListener listener) {
        CGIGetRequestForUnflatStruct(url, params, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT, headerDelegate, listener);
    }

    public void CGIGetRequestForUnflatStruct(String url, HashMap<String, String> params, int connectTimeout,
                                             int readTimeout, HeaderDelegate headerDelegate, CGIRequestListener listener) {
        CGIRequest(HTTPRequest.GET, url, params, connectTimeout, readTimeout, headerDelegate, Struct.UNFLAT, listener);
    }

    public void CGIPostRequest(String url, HashMap<String, String> params, int connectTimeout, int readTimeout,
                               HeaderDelegate headerDelegate, CGIRequestListener listener) {
        CGIRequest(HTTPRequest.POST, url, params, connectTimeout, readTimeout, headerDelegate, Struct.UNFLAT, listener);
    }

    public void CGIPostRequestForFlatStruct(String url, HashMap<String, String> params, int connectTimeout,
                                            int readTimeout, HeaderDelegate headerDelegate, CGIRequestListener listener) {
        CGIRequest(HTTPRequest.POST, url, params, connectTimeout, readTimeout, headerDelegate, Struct.FLAT, listener);
    }

    public void CGIGeneralPostRequest(String url, HashMap<String, String> params, HeaderDelegate headerDelegate,
                                      CGIRequestListener listener) {
        CGIRequest(HTTPRequest.POST, url, params, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT, headerDelegate, Struct.GENERAL, listener);
    }

    public void CGIGeneralGetRequest(String url, HashMap<String, String> params, CGIRequestListener listener) {
        CGIGeneralGetRequest(url, params, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT, null, listener);
    }

    public void CGIGeneralGetRequest(String url, HashMap<String, String> params, int connectTimeout, int readTimeout,
                                     HeaderDelegate headerDelegate, CGIRequestListener listener) {
        CGIRequest(HTTPRequest.GET, url, params, connectTimeout, readTimeout, headerDelegate, Struct.GENERAL, listener);
    }

    /**
     * A plain GET whose answer is handed over as text with its HTTP status (null when no answer
     * came).
     */
    public void getRequest(String url, HashMap<String, String> params, final GeneralRequestListener listener) {
        send(HTTPRequest.GET, url, params, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT, null, new HTTPClientImpl.Callback() {
            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                IGGException error = response.isSuccess() ? IGGException.noneException() : IGGException.exception(HTTP_STATUS_ERROR);
                listener.onGeneralRequestFinished(error, response.getCode(), response.getBody().getString());
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException e) {
                listener.onGeneralRequestFinished(IGGException.exception(NO_ANSWER), null, null);
            }
        });
    }

    private void CGIRequest(String method, String url, HashMap<String, String> params, int connectTimeout, int readTimeout,
                            HeaderDelegate headerDelegate, final Struct struct, final CGIRequestListener listener) {
        send(method, url, params, connectTimeout, readTimeout, headerDelegate, new HTTPClientImpl.Callback() {
            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                String body = response.getBody().getString();
                if (!response.isSuccess()) {
                    LogUtils.w(TAG, "HTTP " + response.getCode() + ": " + request.getUrl());
                    listener.onCGIRequestFinished(IGGException.exception(HTTP_STATUS_ERROR), null, body);
                    return;
                }
                JSONObject answer;
                try {
                    answer = new JSONObject(body);
                } catch (JSONException e) {
                    LogUtils.w(TAG, "not a CGI answer: " + request.getUrl());
                    listener.onCGIRequestFinished(IGGException.exception(PARSE_ERROR), null, body);
                    return;
                }
                listener.onCGIRequestFinished(IGGException.noneException(), part(answer, struct), body);
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException e) {
                listener.onCGIRequestFinished(IGGException.exception(NO_ANSWER), null, null);
            }
        });
    }

    private static JSONObject part(JSONObject answer, Struct struct) {
        switch (struct) {
            case FLAT:
                return answer.optJSONObject("result");
            case UNFLAT:
                JSONArray items = answer.optJSONArray("result");
                if (items != null) {
                    return items.optJSONObject(0);
                }
                JSONObject result = answer.optJSONObject("result");
                return result == null ? null : result.optJSONObject("0");
            default:
                return answer;
        }
    }

    private void send(String method, String url, HashMap<String, String> params, int connectTimeout, int readTimeout,
                      HeaderDelegate headerDelegate, HTTPClientImpl.Callback callback) {
        new HTTPClientImpl().enqueue(newRequest(method, url, params, connectTimeout, readTimeout, headerDelegate), callback);
    }

    /**
     * A request as the SDK's CGI and legacy calls send it: the parameters form the body of a POST
     * and the query of a GET; the headers are read from the delegate when it is sent.
     */
    public static HTTPRequest newRequest(String method, String url, Map<String, String> params, int connectTimeout,
                                         int readTimeout, final HeaderDelegate headerDelegate) {
        HTTPRequest.Builder builder = new HTTPRequest.Builder()
                .method(method)
                .requestConfig(new HTTPRequestConfig().newBuilder().connectTimeout(connectTimeout).readTimeout(readTimeout).build());
        if (HTTPRequest.POST.equals(method)) {
            builder.url(url).body(new HTTPRequestStringBody(params));
        } else {
            builder.url(url, params);
        }
        if (headerDelegate != null) {
            builder.headersDelegate(() -> headerDelegate.getHeader());
        }
        return builder.build();
    }

    /**
     * Headers for one request, read when it is sent.
     */
    public interface HeaderDelegate {
        HashMap<String, String> getHeader();
    }

    public interface CGIRequestListener {
        void onCGIRequestFinished(IGGException exception, JSONObject responseData, String responseString);
    }

    public interface GeneralRequestListener {
        void onGeneralRequestFinished(IGGException exception, Integer statusCode, String responseString);
    }
}
