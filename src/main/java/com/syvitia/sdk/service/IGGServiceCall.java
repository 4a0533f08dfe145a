/*
 * Sends an IGGServiceRequest over a list of candidate URLs, trying them one at a time until one
 * answers with something other than error code "4000". call reads the method, headers, parameters,
 * body format and listener from the request. dispatchPost or dispatchGet then picks a do* helper,
 * which hands the work to the shared IGGService with a header delegate and URL-based timeouts. On
 * each result the retry listener either drops the failed URL and its prefix and dispatches again,
 * or stores the prefix that answered on the URL builder and passes the result to the request's
 * listener. When the builder yields no URLs, the request goes by path to the optional legacy
 * handler instead.
 */
package com.syvitia.sdk.service;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGServiceRequest.IGGServiceRequestFinishListener;
import com.syvitia.sdk.service.IGGServiceRequest.RequestType;
import com.syvitia.sdk.service.request.IGGService;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 中间件
 */
public class IGGServiceCall {
    /**
     * One IGGService per instance, shared by every request this object dispatches.
     */
    private IGGService      cgiService;
    /**
     * Passed to setPickPrefix so the URL builder can store the prefix that answered.
     */
    private Context         context;

    public IGGServiceCall(Context context) {
        this.context = context;

        cgiService = new IGGService();
    }

    /**
     * Returns without any callback when request is null. The URL builder and method must be set,
     * since both are dereferenced, and a null request type would make the dispatch switch throw.
     * legacyRequest is used only when no URL is built; if it is null then, nothing is sent and the
     * listener is not called.
     */
    public void call(final IGGServiceRequest request, IGGServiceLegacyRequest legacyRequest) {
        if (request == null) {
            return;
        }
        final IGGServiceRequest.RequestMethod method = request.getMethod();
        final IGGServiceURLBuilder urlBuilder = request.getServiceURLBuilder();
        // The retry listener shortens urls and prefixes together, so after each removal index 0 of
        // both lists again refers to the same candidate.
        final List<String> urls = urlBuilder.build();
        final List<String> prefixes = request.getServiceURLBuilder().getPrefixes();
        final HashMap<String, String> parameters = request.getParameters();
        final HashMap<String, String> heads = request.getHeads();
        final RequestType requestType = request.getType();
        final IGGServiceRequestFinishListener finishListener = request.getRequestFinishListener();
        // A non-empty URL list selects the remote-list path, with attempts made in list order
        // starting at the first URL.
        if(urls != null && urls.size() > 0) {
            switch (method) {
                case POST: {
                    // The listener passes itself (this) to each retry, so its closure over urls
                    // and prefixes carries the retry state from one attempt to the next.
                    dispatchPost(urls.get(0), parameters, heads, requestType, new IGGService.CGIRequestListener() {
                        @Override
                        public void onCGIRequestFinished(IGGException exception, JSONObject jsonObject, String s) {
                            // While more than one URL remains, code "4000" moves on to the next
                            // URL; any other result, success or a different error, ends the loop.
                            if(urls.size() > 1) {
                                if(exception.isOccurred() && TextUtils.equals(exception.getCode(), "4000")) {
                                    //URL尝试未果 继续尝试下一地址
                                    urls.remove(0);
                                    //缓存地址同步
                                    prefixes.remove(0);
                                    // Example with urls [A, B, C]: A returns "4000", so A and its
                                    // prefix are removed and B is tried with this same listener;
                                    // if B succeeds, B's prefix is stored and the caller gets B's
                                    // result.
                                    dispatchPost(urls.get(0), parameters, heads, requestType, this);
                                }
                                else {
                                    //规则生效, 自带返回
                                    urlBuilder.setPickPrefix(context, prefixes.get(0));
                                    //回调结果
                                    if (finishListener != null) {
                                        finishListener.onFinished(exception, jsonObject, s);
                                    }
                                }
                            }
                            else {
                                //仅剩最后一个地址
                                if(!exception.isOccurred() || !TextUtils.equals(exception.getCode(), "4000")) {
                                    // On the last URL the prefix is stored unless that URL also
                                    // failed with "4000"; either way the final result, error
                                    // included, goes to the caller.
                                    urlBuilder.setPickPrefix(context, prefixes.get(0));
                                }
                                //回调结果
                                if (finishListener != null) {
                                    finishListener.onFinished(exception, jsonObject, s);
                                }
                            }
                        }
                    });
                    break;
                }
                case GET: {
                    // Same retry scheme as the POST branch, re-dispatching through dispatchGet
                    // instead.
                    dispatchGet(urls.get(0), parameters, heads, requestType, new IGGService.CGIRequestListener() {
                        @Override
                        public void onCGIRequestFinished(IGGException exception, JSONObject jsonObject, String s) {
                            if(urls.size() > 1) {
                                if(exception.isOccurred() && TextUtils.equals(exception.getCode(), "4000")) {
                                    //URL尝试未果 继续尝试下一地址
                                    urls.remove(0);
                                    //缓存地址同步
                                    prefixes.remove(0);
                                    dispatchGet(urls.get(0), parameters, heads, requestType, this);
                                }
                                else {
                                    //规则生效, 自带返回
                                    urlBuilder.setPickPrefix(context, prefixes.get(0));
                                    //回调结果
                                    if (finishListener != null) {
                                        finishListener.onFinished(exception, jsonObject, s);
                                    }
                                }
                            }
                            else {
                                //仅剩最后一个地址
                                if(!exception.isOccurred() || !TextUtils.equals(exception.getCode(), "4000")) {
                                    urlBuilder.setPickPrefix(context, prefixes.get(0));
                                }
                                //回调结果
                                if (finishListener != null) {
                                    finishListener.onFinished(exception, jsonObject, s);
                                }
                            }
                        }
                    });
                    break;
                }
            }
        }
        else {
            //CGI 未启用
            if (legacyRequest != null) {
                // Only the path is handed over, with the original listener, so retries and prefix
                // recording do not apply on this path.
                switch (method) {
                    case POST: {
                        legacyRequest.legacyPost(request.getServiceURLBuilder().getPath(), parameters, heads, requestType, finishListener);
                        break;
                    }
                    case GET: {
                        legacyRequest.legacyGet(request.getServiceURLBuilder().getPath(), parameters, heads, requestType, finishListener);
                        break;
                    }
                }
            }
        }
    }



    /**
     * Maps the body format to a helper: GENERAL to doGeneralPost, FLAT_STRUCT to doPostFlat and
     * UNFLAT_STRUCT to doPost.
     */
    private void dispatchPost (String url, HashMap< String, String> params, HashMap< String, String> heads, RequestType requestType, IGGService.CGIRequestListener requestListener) {
        switch (requestType) {
            case GENERAL: {
                doGeneralPost(url, params, heads, requestListener);
                break;
            }
            case FLAT_STRUCT: {
                doPostFlat(url, params, heads, requestListener);
                break;
            }
            case UNFLAT_STRUCT: {
                doPost(url, params, heads, requestListener);
                break;
            }
        }
    }

    /**
     * Sends through CGIPostRequest; the header delegate hands back the request's header map as
     * given.
     */
    private void doPost (String url, HashMap<String, String> params, final HashMap<String, String> headers, IGGService.CGIRequestListener requestListener) {
        cgiService.CGIPostRequest(url, params, getConnectTimeout(url),
                getReadTimeout(url), new IGGService.HeaderDelegate() {
            @Override
            public HashMap<String, String> getHeader() {
                return headers;
            }
        }, requestListener);
    }

    private void doPostFlat (String url, HashMap<String, String> params, final HashMap<String, String> headers, IGGService.CGIRequestListener requestListener) {
        cgiService.CGIPostRequestForFlatStruct(url, params, getConnectTimeout(url),
                getReadTimeout(url), new IGGService.HeaderDelegate() {
            @Override
            public HashMap<String, String> getHeader() {
                return headers;
            }
        }, requestListener);
    }

    /**
     * Unlike the other helpers, this one passes no connect or read timeout to the general POST
     * call.
     */
    private void doGeneralPost (String url, HashMap<String, String> params, final HashMap<String, String> headers, IGGService.CGIRequestListener requestListener) {
        cgiService.CGIGeneralPostRequest(url, params, new IGGService.HeaderDelegate() {
            @Override
            public HashMap<String, String> getHeader() {
                return headers;
            }
        }, requestListener);
    }

    /**
     * The GET mapping differs from POST in naming: FLAT_STRUCT goes to doGet (CGIGetRequest),
     * UNFLAT_STRUCT to doGetUnflat and GENERAL to doGeneralGet.
     */
    private void dispatchGet (String url, HashMap<String, String> params, HashMap<String, String> heads, RequestType requestType, IGGService.CGIRequestListener requestListener) {
        switch (requestType) {
            case GENERAL: {
                doGeneralGet(url, params, heads, requestListener);
                break;
            }
            case FLAT_STRUCT: {
                doGet(url, params, heads, requestListener);
                break;
            }
            case UNFLAT_STRUCT: {
                doGetUnflat(url, params, heads, requestListener);
                break;
            }
        }
    }

    private void doGetUnflat (String url, HashMap<String, String> params, final HashMap<String, String> headers, IGGService.CGIRequestListener requestListener) {
        cgiService.CGIGetRequestForUnflatStruct(url, params, getConnectTimeout(url),
                getReadTimeout(url), new IGGService.HeaderDelegate() {
            @Override
            public HashMap<String, String> getHeader() {
                return headers;
            }
        }, requestListener);
    }

    private void doGet (String url, HashMap<String, String> params, final HashMap<String, String> headers, IGGService.CGIRequestListener requestListener) {
        cgiService.CGIGetRequest(url, params, getConnectTimeout(url),
                getReadTimeout(url), new IGGService.HeaderDelegate() {
            @Override
            public HashMap<String, String> getHeader() {
                return headers;
            }
        }, requestListener);
    }

    private void doGeneralGet(String url, HashMap<String, String> params,
                              final HashMap<String, String> headers, IGGService.CGIRequestListener requestListener) {
        cgiService.CGIGeneralGetRequest(url, params, getConnectTimeout(url),
                getReadTimeout(url), new IGGService.HeaderDelegate() {
            @Override
            public HashMap<String, String> getHeader() {
                return headers;
            }
        }, requestListener);
    }

    private int getConnectTimeout(String url) {
        return url.contains("https") ? 5000 : 3000;
    }

    /**
     * Uses the same test and values as getConnectTimeout.
     */
    private int getReadTimeout(String url) {
        return url.contains("https") ? 5000 : 3000;
    }

    /**
     * Fallback used by call when the URL builder produces no URLs. Implementers receive the bare
     * path rather than a full URL, and only they can report the result to finishListener.
     */
    public interface IGGServiceLegacyRequest {
        void legacyPost(String path, HashMap<String, String> params, HashMap<String, String> heads, RequestType requestType, final IGGServiceRequestFinishListener finishListener);
        void legacyGet(String path, HashMap<String, String> params, HashMap<String, String> heads, RequestType requestType, final IGGServiceRequestFinishListener finishListener);
    }
}
