package com.syvitia.sdk.account.mobilephonenumberauthentication;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.verificationcode.IGGMobilePhoneNumberVerficationCodeSender;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.IGGServiceCall;
import com.syvitia.sdk.service.IGGServiceRequest;
import com.syvitia.sdk.service.IGGServiceURLBuilderManager;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with, or binds the current session to, a mobile phone number and the verification code
 * sent to it. A server error keeps the server's short code as the underlying exception (10023 and
 * 10024 are the verification code errors).
 */
public class IGGMobilePhoneNumberAuthentication {
    private static final String TAG = "IGGMobilePhoneNumberAuth";

    public interface LoginWithMobilePhoneNumberListener {
        void onComplete(IGGException error, IGGAccountSession session);
    }

    public interface BindWithMobilePhoneNumberListener {
        void onComplete(IGGException error, IGGAccountSession session);
    }

    /**
     * Error codes: 111801 request failed, 111802 server error, 111803 unreadable reply.
     */
    public void loginWithMobilePhoneNumber(String mobilePhoneNumber, String verificationCode, final LoginWithMobilePhoneNumberListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        params.put("phone", mobilePhoneNumber);
        params.put("code", verificationCode);
        params.put("m_keeptime", String.valueOf(IGGAccountLogin.ACCESS_KEY_EXPIRED_IN));
        final String expireTime = IGGAccountLogin.getExpireTime();

        send("/public/phone_login?short_code=1", params, 111801, new ResultHandler() {
            @Override
            public void onResult(IGGException error, JSONObject result) throws JSONException {
                if (error.isOccurred()) {
                    listener.onComplete(error, IGGAccountSession.invalidateCurrentSession());
                    return;
                }
                String iggId = result.getString("iggid");
                String accessKey = result.getString("access_key");
                IGGAccountSession.currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.IGG,
                        iggId, accessKey, true, expireTime, "", "");
                listener.onComplete(IGGException.noneException(), IGGAccountSession.currentSession);
            }
        });
    }

    /**
     * Needs a current session. Error codes: 111805 request failed, 111806 server error, 111807
     * unreadable reply.
     */
    public void bindWithMobilePhoneNumber(String mobilePhoneNumber, String verificationCode, final BindWithMobilePhoneNumberListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        params.put("access_key", IGGAccountSession.currentSession.getAccesskey());
        params.put("phone", mobilePhoneNumber);
        params.put("code", verificationCode);

        send("/public/bindMobilePhone?short_code=1", params, 111805, new ResultHandler() {
            @Override
            public void onResult(IGGException error, JSONObject result) {
                if (error.isOccurred()) {
                    listener.onComplete(error, null);
                    return;
                }
                IGGAccountSession.currentSession.setHasBind(true);
                listener.onComplete(IGGException.noneException(), IGGAccountSession.currentSession);
            }
        });
    }

    /**
     * Asks the server to send a verification code to the phone for the scene ("login" or "bind");
     * that code is the one the login or the bind then checks. Error codes: 111809 request failed,
     * 111810 server error, 111811 unreadable reply.
     */
    public void sendVerificationCode(String mobilePhoneNumber, IGGMobilePhoneNumberVerficationCodeSender.IGGMobilePhoneNumberVerficationCodeSceneType sceneType,
                                     final IGGMobilePhoneNumberVerficationCodeSender.SendListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        params.put("phone", mobilePhoneNumber);
        params.put("scene", sceneType.name().toLowerCase(Locale.US));
        send("/public/sendPhoneCode?short_code=1", params, 111809, new ResultHandler() {
            @Override
            public void onResult(IGGException error, JSONObject result) {
                listener.onSend(error);
            }
        });
    }

    private interface ResultHandler {
        void onResult(IGGException error, JSONObject result) throws JSONException;
    }

    private void send(final String path, HashMap<String, String> params, final int errorCode, final ResultHandler handler) {
        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
                        IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, path))
                .heads(null)
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestType(IGGServiceRequest.RequestType.FLAT_STRUCT)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, JSONObject result, String raw) {
                        try {
                            if (exception.isOccurred()) {
                                handler.onResult(IGGException.exception(String.valueOf(errorCode), "32")
                                        .underlyingException(exception), null);
                                return;
                            }
                            String shortErrCode = new JSONObject(raw).getString("shortErrCode");
                            LogUtils.i(TAG, path + " shortErrCode:" + shortErrCode);
                            if (!"0".equals(shortErrCode)) {
                                handler.onResult(IGGException.exception(String.valueOf(errorCode + 1), "20")
                                        .underlyingException(IGGException.exception(shortErrCode)), null);
                                return;
                            }
                            handler.onResult(exception, result);
                        } catch (JSONException e) {
                            LogUtils.e(TAG, path, e);
                            handleUnreadable(handler, errorCode + 2);
                        }
                    }
                }).build();
        new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(request, new IGGCGIServiceLegacyRequest());
    }

    private void handleUnreadable(ResultHandler handler, int errorCode) {
        try {
            handler.onResult(IGGException.exception(String.valueOf(errorCode), "10")
                    .underlyingException(IGGException.exception("5001")), null);
        } catch (JSONException e) {
            // Not reached: a handler reads the reply only when there is no error.
        }
    }
}
