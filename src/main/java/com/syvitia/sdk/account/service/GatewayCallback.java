package com.syvitia.sdk.account.service;

import com.syvitia.sdk.IGGNotification;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.request.api.HTTPServiceCallback;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an API-gateway answer, {"error":{"code":0},"data":{...}}, into an error and the data
 * object. A connection failure gives 4000, an HTTP status other than 2xx 5000, an answer that is
 * not such JSON 5001, and a non-zero gateway code that code. The gateway code 911 says the access
 * key is no longer accepted: the session manager is told (service_session_has_been_expired)
 * before the caller hears of it.
 */
abstract class GatewayCallback implements HTTPServiceCallback {
    private static final String TAG = "GatewayCallback";
    static final String SESSION_EXPIRED_CODE = "911";

    abstract void onResult(IGGException error, JSONObject data);

    @Override
    public void onConnectionError(HTTPRequest request, HTTPException httpException) {
        LogUtils.e(TAG, "connection error: " + request.getUrl(), httpException.getThrowable());
        onResult(IGGException.exception("4000"), null);
    }

    @Override
    public void onResponse(HTTPRequest request, HTTPResponse response) {
        if (!response.isSuccess()) {
            LogUtils.e(TAG, "http status " + response.getCode() + ": " + request.getUrl());
            onResult(IGGException.exception("5000"), null);
            return;
        }
        JSONObject data;
        String code;
        try {
            JSONObject json = new JSONObject(response.getBody().getString());
            code = String.valueOf(json.getJSONObject("error").getInt("code"));
            data = json.optJSONObject("data");
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
            onResult(IGGException.exception("5001"), null);
            return;
        }
        if ("0".equals(code)) {
            onResult(IGGException.noneException(), data == null ? new JSONObject() : data);
            return;
        }
        if (SESSION_EXPIRED_CODE.equals(code)) {
            LogUtils.w(TAG, "access key no longer accepted: " + request.getUrl());
            ModulesManager.notificationCenter().postNotification(new IGGNotification("service_session_has_been_expired"));
        }
        onResult(IGGException.exception(code), null);
    }
}
