/*
 * Requests the player's verification state over the SDK HTTP service and turns the JSON reply into
 * either a result or an error for the listener. The query carries the configured game id and the
 * access key. Each callback path calls the listener once: a connection error, an unreadable reply
 * or one without an error object, a non-zero error code, or a result with the server time
 * converted from seconds to milliseconds. Every failure hands over a null result and a time of 0.
 */
package com.syvitia.sdk.realname.service;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.IGGVerificationStateListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.request.api.HTTPServiceCallback;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * GET /sdk/realname/v1/state (game_id, access_token) on the API gateway. Reply:
 * {"error":{"code":0},"data":{"state":"none|submitted|authorized|exempted","minor":false,
 * "holiday":false,"juveniles_level":"","server_time":seconds}}.
 * Network failure: 330202; HTTP error or unreadable reply: 330203; error code of the reply: 330204
 * over that code.
 */
public class RealNameVerificationServiceImpl implements RealNameVerificationService {
    private static final String TAG = "RealNameVerificationService";
    private static final String PATH = "/sdk/realname/v1/state";

    @Override
    public void requestState(String accessKey, final IGGVerificationStateListener listener) {
        Map<String, String> query = new HashMap<>();
        query.put("game_id", IGGConfigurationManager.sharedInstance().configuration().getGameId());
        // A null access key is sent as an empty access_token.
        query.put("access_token", accessKey == null ? "" : accessKey);

        ModulesManager.serviceFactory().getHTTPService().get(PATH, query, null, new HTTPServiceCallback() {
            @Override
            public void onConnectionError(HTTPRequest request, HTTPException httpException) {
                LogUtils.e(TAG, "request failed", httpException.getThrowable());
                listener.onResult(IGGException.exception("330202", "32"), null, 0);
            }

            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                JSONObject reply;
                try {
                    // A non-success HTTP status skips parsing, and a body that is not JSON throws;
                    // both end as 330203 below.
                    reply = response.isSuccess() ? new JSONObject(response.getBody().getString()) : null;
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                    reply = null;
                }
                // A reply without an error object is treated as unreadable too.
                if (reply == null || reply.optJSONObject("error") == null) {
                    listener.onResult(IGGException.exception("330203", "20"), null, 0);
                    return;
                }
                // A missing code reads as -1 and so counts as a failure.
                int code = reply.optJSONObject("error").optInt("code", -1);
                if (code != 0) {
                    // The server's code is wrapped as the cause of 330204; for example code 5
                    // gives 330204 over 5.
                    listener.onResult(IGGException.exception("330204", null, "20", IGGException.exception(String.valueOf(code))), null, 0);
                    return;
                }
                JSONObject data = reply.optJSONObject("data");
                // A missing data object reads as empty: state none, both flags false, empty level
                // and server time 0.
                if (data == null) {
                    data = new JSONObject();
                }
                IGGRealNameVerificationResult result = new IGGRealNameVerificationResult(state(data.optString("state")),
                        data.optBoolean("minor"), data.optBoolean("holiday"), data.optString("juveniles_level"));
                // server_time comes in seconds; for example 1500 becomes 1500000 milliseconds.
                listener.onResult(IGGException.noneException(), result, data.optLong("server_time") * 1000);
            }
        });
    }

    /**
     * Maps the reply's state name to the enum; any other name, including the empty string
     * optString gives for a missing state, maps to None.
     */
    static IGGRealNameVerificationState state(String name) {
        switch (name) {
            case "authorized":
                return IGGRealNameVerificationState.IGGRealNameVerificationAuthorized;
            case "submitted":
                return IGGRealNameVerificationState.IGGRealNameVerificationSumbitted;
            case "exempted":
                return IGGRealNameVerificationState.IGGRealNameVerificationExempted;
            default:
                return IGGRealNameVerificationState.IGGRealNameVerificationNone;
        }
    }
}
