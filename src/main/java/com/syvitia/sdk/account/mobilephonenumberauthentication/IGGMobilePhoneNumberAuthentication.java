package com.syvitia.sdk.account.mobilephonenumberauthentication;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.utils.ShortCodeCGIRequest;
import com.syvitia.sdk.account.verificationcode.IGGMobilePhoneNumberVerficationCodeSender;
import com.syvitia.sdk.error.IGGException;

import java.util.HashMap;
import java.util.Locale;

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
    public void loginWithMobilePhoneNumber(String mobilePhoneNumber, String verificationCode, LoginWithMobilePhoneNumberListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        params.put("phone", mobilePhoneNumber);
        params.put("code", verificationCode);
        params.put("m_keeptime", String.valueOf(IGGAccountLogin.ACCESS_KEY_EXPIRED_IN));
        send("/public/phone_login?short_code=1", params, 111801,
                ShortCodeCGIRequest.login(IGGAccountLogin.getExpireTime(), listener::onComplete));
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

        send("/public/bindMobilePhone?short_code=1", params, 111805, new ShortCodeCGIRequest.ResultHandler() {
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
        send("/public/sendPhoneCode?short_code=1", params, 111809, new ShortCodeCGIRequest.ResultHandler() {
            @Override
            public void onResult(IGGException error, JSONObject result) {
                listener.onSend(error);
            }
        });
    }

    private void send(String path, HashMap<String, String> params, int errorCode, ShortCodeCGIRequest.ResultHandler handler) {
        ShortCodeCGIRequest.send(IGGSDK.sharedInstance().getApplication(), TAG, path, params, errorCode, handler);
    }
}
