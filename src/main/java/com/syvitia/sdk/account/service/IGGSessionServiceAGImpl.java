/*
 * Requests a single sign-on token from the API gateway for an access key and hands the listener
 * either an IGGSSOToken or an error. GatewayCallback first turns the gateway answer into an error
 * and a data object, so onResult only checks the error and reads the token fields.
 */
package com.syvitia.sdk.account.service;

import com.syvitia.sdk.account.ssotoken.IGGSSOToken;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.modules.ModulesManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The session requests of the API gateway.
 */
public class IGGSessionServiceAGImpl {
    private static final String SSO_TOKEN_PATH = "/ums/member/sso_token";

    /**
     * POST sso_token (access_token) answers data.sso_token and data.expires_at (epoch seconds).
     * An answer without a token is a data error (5001).
     */
    public void requestSSOToken(String accessKey, final RequestSSOTokenListener listener) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("access_token", accessKey);
        // The access key goes in the POST body; the query argument is null.
        ModulesManager.serviceFactory().getHTTPService().post(SSO_TOKEN_PATH, null, body, new GatewayCallback() {
            @Override
            void onResult(IGGException error, JSONObject data) {
                if (error.isOccurred()) {
                    listener.onFinished(error, null);
                    return;
                }
                String token = data.optString("sso_token");
                // optString gives "" for a missing sso_token, so a missing token also ends here.
                if (token.isEmpty()) {
                    listener.onFinished(IGGException.exception("5001"), null);
                    return;
                }
                // expires_at arrives in seconds, and IGGSSOToken keeps milliseconds: 90 becomes
                // 90000. A missing expires_at reads as 0, which gives a token that is already
                // expired.
                listener.onFinished(error, new IGGSSOToken(token, data.optLong("expires_at") * 1000L));
            }
        });
    }
}
