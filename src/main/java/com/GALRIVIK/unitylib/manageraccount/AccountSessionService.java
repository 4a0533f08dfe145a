/*
 * Sends token requests for the current device to a remote token endpoint and reports selected
 * outcomes through listener callbacks. Both methods build the same four-parameter GET query,
 * differing only in the action value, and hand it to a new IGGService whose callback parses the
 * JSON body. setToken calls back only when the body's error code is "0", and checkToken only when
 * it is "911". A failed request, an empty body, any other code or a JSON error ends with no
 * callback, so a caller cannot tell these cases apart from a request still in flight.
 */
package com.GALRIVIK.unitylib.manageraccount;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.IGGService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSessionService {
    public static final String TAG = "AccountSessionService";

    /**
     * Receives the service's exception object, status code and raw response body unchanged.
     */
    public interface RequestSetTokenListener {
        void onRequestFinished(IGGException exception, int statusCode, String responseString);
    }

    public void setToken(final String env, String access_token, final RequestSetTokenListener listener) {
        try {
            final HashMap<String, String> parameter = new HashMap<String, String>();
            parameter.put("access_token", access_token);
            parameter.put("action", "set");
            // The device id comes from the SDK singleton, so the SDK must already be set up; any
            // exception thrown while building the parameters or starting the request is caught by
            // the outer handler and printed, and the listener is not called.
            parameter.put("device_id", IGGSDK.sharedInstance().getDeviceRegisterId().toGuestDeviceId());
            parameter.put("env", env);

            IGGService service = new IGGService();
            service.getRequest("https://cgi-demo.vendor.example/server/token.php", parameter, new IGGService.GeneralRequestListener() {
                @Override
                public void onGeneralRequestFinished(IGGException exception, Integer statusCode, String responseString) {
                    // A failure reported by the service stops here, without a callback.
                    if (exception.isOccurred()) {
                        return;
                    }

                    if (TextUtils.isEmpty(responseString)) {
                        return;
                    }

                    try {
                        // Every non-empty body is logged at error level before parsing.
                        Log.e(TAG, "responseString:" + responseString);
                        JSONObject jsonObject = new JSONObject(responseString);
                        // org.json throws JSONException when "error" is missing or is not an
                        // object; the catch below absorbs it, so such a body also ends with no
                        // callback.
                        JSONObject errorObject = jsonObject.getJSONObject("error");
                        if (errorObject != null) {
                            String code = errorObject.getString("code");
                            if ((code != null) && code.equals("0")) {
                                // For example, a body of {"error":{"code":"0"}} reaches this call,
                                // while {"error":{"code":"1"}} returns quietly.
                                listener.onRequestFinished(exception, statusCode, responseString);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public interface RequestCheckSessionListener {
        void onRequestSessonExpiredFinished();
    }

    /**
     * Uses the same query as setToken but with action "check", and reports only one outcome.
     */
    public void checkToken(final String env, String access_token, final RequestCheckSessionListener listener) {
        try {
            final HashMap<String, String> parameter = new HashMap<String, String>();
            parameter.put("access_token", access_token);
            parameter.put("action", "check");
            parameter.put("device_id", IGGSDK.sharedInstance().getDeviceRegisterId().toGuestDeviceId());
            parameter.put("env", env);

            IGGService service = new IGGService();
            service.getRequest("https://cgi-demo.vendor.example/server/token.php", parameter, new IGGService.GeneralRequestListener() {
                @Override
                public void onGeneralRequestFinished(IGGException exception, Integer statusCode, String responseString) {
                    if (exception.isOccurred()) {
                        return;
                    }

                    if (TextUtils.isEmpty(responseString)) {
                        return;
                    }

                    try {
                        Log.e(TAG, "responseString:" + responseString);
                        JSONObject jsonObject = new JSONObject(responseString);
                        JSONObject errorObject = jsonObject.getJSONObject("error");
                        if (errorObject != null) {
                            String code = errorObject.getString("code");
                            // error code 911 signals an expired session
                            if ((code != null) && code.equals("911")) {
                                listener.onRequestSessonExpiredFinished();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
