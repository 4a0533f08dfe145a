package com.syvitia.sdk.account.friends.service;

import com.syvitia.sdk.service.network.http.HTTPException;

import org.json.JSONObject;

/**
 * The answer of a friends request: the data of a success, the code (server code, HTTP status, or
 * 5001/5002 for an unreadable answer/a bad parameter) of a failure, or the connection error.
 */
public interface Callback {
    void onSuccess(JSONObject data);

    void onError(int code, JSONObject response);

    void onConnectionError(HTTPException httpException);
}
