/*
 * Turns raw HTTP results into calls on a Callback. Connection failures are logged and forwarded. A
 * successful response is parsed as an envelope whose error.code chooses between onSuccess with the
 * data object and onError with the code and the whole body. A non-success response reports its
 * HTTP status code. Each callback call is skipped when the callback is null.
 */
package com.syvitia.sdk.account.friends.service;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.request.api.HTTPServiceCallback;
import com.syvitia.util.LogUtils;

import org.json.JSONObject;

public class APIGatewayCallbackImpl implements HTTPServiceCallback {
	private static final String TAG = "APIGatewayCallbackImpl";
	private Callback callback;

	APIGatewayCallbackImpl(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onConnectionError(HTTPRequest request, HTTPException httpException) {
		LogUtils.e(TAG, request.getUrl().toString() + " request error.error code:" + httpException.getError().getCode(), httpException.getThrowable());
		if (callback != null) {
			callback.onConnectionError(httpException);
		}
	}

	@Override
	public void onResponse(HTTPRequest request, HTTPResponse response) {
		if (response.isSuccess()) {
			// Anything thrown while parsing in this block is reported as 5001; exceptions from
			// the callback's own onSuccess or onError propagate.
			boolean delivered = false;
			try {
				JSONObject jsonObject = new JSONObject(response.getBody().getString());
				JSONObject error = jsonObject.getJSONObject("error");
				int code = error.getInt("code");
				if (code == 0) {
					String data = jsonObject.getString("data");
					// A blank or "[]" data value is delivered as an empty JSONObject, because
					// getJSONObject would throw on an array and turn the reply into a 5001 error.
					// For example, {"error":{"code":0},"data":[]} gives onSuccess({}).
					if (data == null || data.length() == 0 || "[]".equals(data)) {
						if (callback != null) {
							delivered = true;
							callback.onSuccess(new JSONObject());
						}
					}
					else {
						JSONObject retData = jsonObject.getJSONObject("data");
						if (callback != null) {
							delivered = true;
							callback.onSuccess(retData);
						}
					}
				}
				else {
					if (callback != null) {
						delivered = true;
						callback.onError(code, jsonObject);
					}
				}
			}catch (Exception e) {
				// The delivered flag stops a callback that was already notified from also getting
				// onError(5001). Checked exceptions are wrapped so they can leave this method.
				if (delivered) {
					if (e instanceof RuntimeException) {
						throw (RuntimeException) e;
					}
					throw new RuntimeException(e);
				}
				LogUtils.e(TAG, "", e);
				if (callback != null) {
					// invalid JSON data format
					callback.onError(5001, null);
				}
			}
		}
		else {
			if (callback != null) {
				// The HTTP status code is passed as the error code with no body. In
				// DefaultCallback it therefore lands in the business-error branch unless it equals
				// 5001 or 5002.
				callback.onError(response.getCode(), null);
			}
		}
	}
}
