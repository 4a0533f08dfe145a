/*
 * Sends a POST to a UMS CGI path through the legacy CGI service, maps the reply onto three error
 * codes counted from a base code the caller chooses, and hands the outcome to a ResultHandler.
 * send builds the request and does the mapping. login supplies a ResultHandler that turns a
 * successful reply into the current account session and reports it to a SessionListener. A
 * JSONException thrown while a handler reads the reply is caught in send and reported as base+2
 * through handleUnreadable.
 */
package com.syvitia.sdk.account.utils;

import android.content.Context;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGServiceCall;
import com.syvitia.sdk.service.IGGServiceRequest;
import com.syvitia.sdk.service.IGGServiceURLBuilderManager;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POST to a user CGI (UMS) path that answers with a short code ("?short_code=1"). Its error
 * codes start at the request's base code: base request failed (underlying: the request's code),
 * base+1 the server's short code (underlying), base+2 an unreadable reply.
 */
public final class ShortCodeCGIRequest {

    /**
     * A handler gets either an error with a null result, or no error with the parsed reply; a
     * JSONException it throws while reading the reply becomes the base+2 error.
     */
    public interface ResultHandler {
        void onResult(IGGException error, JSONObject result) throws JSONException;
    }

    public interface SessionListener {
        void onResult(IGGException error, IGGAccountSession session);
    }

    /**
     * Only static members; no instances are made.
     */
    private ShortCodeCGIRequest() {
    }

    /**
     * errorCode is the base: with a base of 100, a failed request gives 100, a non-zero short code
     * gives 101 and an unreadable reply gives 102.
     */
    public static void send(Context context, final String tag, final String path, HashMap<String, String> params,
                            final int errorCode, final ResultHandler handler) {
        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(context, IGGRuleType.UMS, path))
                .heads(null)
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestType(IGGServiceRequest.RequestType.FLAT_STRUCT)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, JSONObject result, String raw) {
                        try {
                            // A transport or service failure: the base code, with the request's
                            // own error kept as the underlying one.
                            if (exception.isOccurred()) {
                                handler.onResult(IGGException.exception(String.valueOf(errorCode), "32")
                                        .underlyingException(exception), null);
                                return;
                            }
                            // The short code is read from the raw text, not from the parsed
                            // result; a reply without shortErrCode throws and ends as base+2.
                            String shortErrCode = new JSONObject(raw).getString("shortErrCode");
                            LogUtils.i(tag, path + " shortErrCode:" + shortErrCode);
                            // Any code but "0", for example "3", gives base+1 with "3" as the
                            // underlying error.
                            if (!"0".equals(shortErrCode)) {
                                handler.onResult(IGGException.exception(String.valueOf(errorCode + 1), "20")
                                        .underlyingException(IGGException.exception(shortErrCode)), null);
                                return;
                            }
                            // On success the request's none error and the parsed result pass on
                            // unchanged.
                            handler.onResult(exception, result);
                        } catch (JSONException e) {
                            // This also catches a JSONException thrown by the handler on the
                            // success path, so the same handler is called a second time, now with
                            // the base+2 error and a null result.
                            LogUtils.e(tag, path, e);
                            handleUnreadable(handler, errorCode + 2);
                        }
                    }
                }).build();
        new IGGServiceCall(context).call(request, new IGGCGIServiceLegacyRequest());
    }

    /**
     * The handler of a login: the reply's iggid and access_key (valid until expireTime) make the
     * current session; on an error the current session is invalidated.
     */
    public static ResultHandler login(final String expireTime, final SessionListener listener) {
        return new ResultHandler() {
            @Override
            public void onResult(IGGException error, JSONObject result) throws JSONException {
                // On any error the current session is invalidated, and what
                // invalidateCurrentSession returns is passed to the listener.
                if (error.isOccurred()) {
                    listener.onResult(error, IGGAccountSession.invalidateCurrentSession());
                    return;
                }
                // getString throws when either field is missing; send then reports base+2, and
                // this handler runs again on the error path, which invalidates the session.
                String iggId = result.getString("iggid");
                String accessKey = result.getString("access_key");
                // The session is stored in the static currentSession before the listener is
                // called, so the listener already sees it as current.
                IGGAccountSession.currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.IGG,
                        iggId, accessKey, true, expireTime, "", "");
                listener.onResult(IGGException.noneException(), IGGAccountSession.currentSession);
            }
        };
    }

    /**
     * Reports base+2 with 5001 as the underlying error.
     */
    private static void handleUnreadable(ResultHandler handler, int errorCode) {
        try {
            handler.onResult(IGGException.exception(String.valueOf(errorCode), "10")
                    .underlyingException(IGGException.exception("5001")), null);
        } catch (JSONException e) {
            // Not reached: a handler reads the reply only when there is no error.
        }
    }
}
