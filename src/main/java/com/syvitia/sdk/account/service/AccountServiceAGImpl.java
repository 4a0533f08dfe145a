package com.syvitia.sdk.account.service;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.api.APIGatewayDefaultHeadersBuilder;
import com.syvitia.sdk.service.request.api.HTTPService;
import com.syvitia.sdk.utils.modules.ModulesManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AccountService through the API gateway.
 */
public class AccountServiceAGImpl implements AccountService {
    private static final String BINDING_PROFILES_PATH = "/ums/member/binding_profiles";
    private static final String EMAIL_BIND_STATE_PATH = "/ums/member/email/bind_state";

    /**
     * GET binding_profiles (access_token, types) answers data.profiles, an array of
     * {"type", "key", "label"}; each is handed on as its JSON text.
     */
    @Override
    public void requestBindingProfile(String accessKey, String loginTypes, final CheckBoundResultListener listener) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("access_token", accessKey);
        query.put("types", loginTypes);
        ModulesManager.serviceFactory().getHTTPService().get(BINDING_PROFILES_PATH, query, null, new GatewayCallback() {
            @Override
            void onResult(IGGException error, JSONObject data) {
                if (error.isOccurred()) {
                    listener.onComplete(error, null);
                    return;
                }
                List<String> profiles = new ArrayList<String>();
                JSONArray array = data.optJSONArray("profiles");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        profiles.add(array.optString(i));
                    }
                }
                listener.onComplete(error, profiles);
            }
        });
    }

    /**
     * GET email/bind_state (email, and the game id in the headers) answers data.bound (to an
     * account of this game) and data.bound_in_other_game. The API status handed on is the
     * gateway's code ("0" when it answered).
     */
    @Override
    public void checkEmailHasBind(String email, final IGGLogin.IGGCheckAccountBindStateListener listener) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("email", email);
        HTTPService service = ModulesManager.serviceFactory().getHTTPService();
        service.setHeadersBuilder(new APIGatewayDefaultHeadersBuilder(IGGSDK.sharedInstance().getGameId(), null));
        service.get(EMAIL_BIND_STATE_PATH, query, null, new GatewayCallback() {
            @Override
            void onResult(IGGException error, JSONObject data) {
                if (error.isOccurred()) {
                    listener.onComplete(error, error.getCode(), false, false);
                    return;
                }
                listener.onComplete(error, "0", data.optBoolean("bound"), data.optBoolean("bound_in_other_game"));
            }
        });
    }
}
