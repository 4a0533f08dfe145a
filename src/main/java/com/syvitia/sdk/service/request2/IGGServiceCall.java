package com.syvitia.sdk.service.request2;

import android.content.Context;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.util.MD5;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Sends a request of the client API (/client/...) as the CGI request layer does
 * (com.syvitia.sdk.service.IGGServiceCall: each URL in turn, the next one after "4000", the legacy
 * request when the builder has none, IGGCGIServiceLegacyRequest unless one is given), signed for
 * the game with the headers X-IGG-Game-Id, X-IGG-Timestamp (seconds) and X-IGG-Signature (lower-case
 * hex MD5 of game id + timestamp + secret key). The answer must be JSON; the listener gets its text.
 */
public class IGGServiceCall {
    private Context context;
    private String gameId;
    private String secretKey;

    public IGGServiceCall(Context context, String gameId, String secretKey) {
        this.context = context;
        this.gameId = gameId;
        this.secretKey = secretKey;
    }

    public void call(final IGGServiceRequest request,
                     com.syvitia.sdk.service.IGGServiceCall.IGGServiceLegacyRequest legacyRequest) {
        HashMap<String, String> heads = new HashMap<>();
        if (request.getHeads() != null) {
            heads.putAll(request.getHeads());
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        heads.put("X-IGG-Game-Id", gameId);
        heads.put("X-IGG-Timestamp", timestamp);
        heads.put("X-IGG-Signature", new MD5().getMD5ofStr(gameId + timestamp + secretKey).toLowerCase(Locale.US));

        com.syvitia.sdk.service.IGGServiceRequest cgiRequest = new com.syvitia.sdk.service.IGGServiceRequest.Builder()
                .serviceURLBuilder(request.getServiceURLBuilder())
                .heads(heads)
                .parameters(request.getParameters())
                .method(com.syvitia.sdk.service.IGGServiceRequest.RequestMethod.valueOf(request.getMethod().name()))
                .requestType(com.syvitia.sdk.service.IGGServiceRequest.RequestType.GENERAL)
                .requestFinishListener(new com.syvitia.sdk.service.IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, JSONObject responseData, String res) {
                        if (request.getRequestFinishListener() != null) {
                            request.getRequestFinishListener().onFinished(exception, res);
                        }
                    }
                })
                .build();
        new com.syvitia.sdk.service.IGGServiceCall(context)
                .call(cgiRequest, legacyRequest != null ? legacyRequest : new IGGCGIServiceLegacyRequest());
    }
}
