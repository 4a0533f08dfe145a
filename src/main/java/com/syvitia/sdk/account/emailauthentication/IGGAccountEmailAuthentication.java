/*
 * Builds the form parameters for email account requests and passes each one to
 * ShortCodeCGIRequest.send with that request's base error code. Login and create-and-login go
 * through login(), which wraps the listener with ShortCodeCGIRequest.login. The reset-code, modify
 * and reset requests give their own result handlers. The game id, secret key and access key are
 * read from compatProxy on every call, so a proxy set later applies only to requests built after
 * that.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;

import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.emailauthentication.compat.IGGEmailVerficationCodeSenderCompatDefaultProxy;
import com.syvitia.sdk.account.emailauthentication.compat.IGGEmailVerficationCodeSenderCompatProxy;
import com.syvitia.sdk.account.utils.ShortCodeCGIRequest;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.MD5;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Email accounts on the CGI servers: login and create-and-login with an email and password, and
 * the password reset (verification code, then the new password) or change. Each request's error
 * codes start at its base code: base request failed (underlying: the request's code), base+1 the
 * server's short code (underlying), base+2 an unreadable reply.
 */
public class IGGAccountEmailAuthentication {
    private static final String TAG = "IGGEmailAuthentication";

    private final Context context;
    /**
     * Starts as the default proxy until setCompatProxy replaces it. Each request reads the proxy
     * while building its parameter map, so replacing it does not change a request that has already
     * been sent.
     */
    private IGGEmailVerficationCodeSenderCompatProxy compatProxy = new IGGEmailVerficationCodeSenderCompatDefaultProxy();

    /**
     * Whether an email can be used for an account.
     */
    public enum IGGCandidateState {
        AVALIABLE, AVALIABLE_BOUND_IN_OTHER_GAME, UNAVAIABLE
    }

    public interface IGGLoginEmailAccountListener {
        void onLogin(IGGException error, IGGAccountSession session);
    }

    public IGGAccountEmailAuthentication(Context context) {
        this.context = context;
    }

    public void setCompatProxy(IGGEmailVerficationCodeSenderCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
    }

    /**
     * Base code 112001.
     */
    public void loginWithEmail(String email, String password, IGGLoginEmailAccountListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("m_game_id", compatProxy.getGameId());
        params.put("email", email);
        params.put("m_pass", password);
        // m_keeptime is the access key lifetime the login asks for, taken from
        // IGGAccountLogin.ACCESS_KEY_EXPIRED_IN.
        params.put("m_keeptime", String.valueOf(IGGAccountLogin.ACCESS_KEY_EXPIRED_IN));
        // With base 112001 the failures report 112001 when the request fails, 112002 for a server
        // short code, and 112003 for an unreadable reply.
        login("/public/email_login?short_code=1", params, 112001, listener);
    }

    /**
     * Base code 112011.
     */
    public void createAccountAndLoginWithEmail(String email, String password, String passwordConfirmation, IGGLoginEmailAccountListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("m_game_id", compatProxy.getGameId());
        params.put("email", email);
        params.put("m_pass", password);
        // Both the password and its confirmation are sent as given, and nothing here checks that
        // they match.
        params.put("m_pass2", passwordConfirmation);
        params.put("m_keeptime", String.valueOf(IGGAccountLogin.ACCESS_KEY_EXPIRED_IN));
        // Errors follow the same pattern from 112011: 112011, 112012 and 112013.
        login("/public/email_register?short_code=1", params, 112011, listener);
    }

    /**
     * Sends a code for a password reset to the email; the result holds the seconds before another
     * may be sent. Base code 112021.
     */
    public void sendVerificationCodeForReset(String email, final IGGEmailVerficationCodeSenderListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("m_game_id", compatProxy.getGameId());
        params.put("email", email);
        // m_data signs the request. It is the MD5 of the email, game id and secret key joined in
        // that order, lowercased with Locale.US so the hex digits do not depend on the device
        // locale.
        params.put("m_data", new MD5().getMD5ofStr(email + compatProxy.getGameId() + compatProxy.getSecretKey()).toLowerCase(Locale.US));
        send("/public/sendEmailResetCode?short_code=1", params, 112021, new ShortCodeCGIRequest.ResultHandler() {
            @Override
            public void onResult(IGGException error, JSONObject result) throws JSONException {
                // A failed request reaches the listener with a null result and no countdown.
                if (error.isOccurred()) {
                    listener.onSend(error, null);
                    return;
                }
                IGGEmailVerficationCodeSenderResult senderResult = new IGGEmailVerficationCodeSenderResult();
                // A reply without an integer countdown makes getInt throw JSONException. onResult
                // passes that exception to its caller instead of reporting it here.
                senderResult.setCountdown(result.getInt("countdown"));
                listener.onSend(error, senderResult);
            }
        });
    }

    /**
     * Changes the email password of the current session's account. Base code 112031.
     */
    public void modifyEmailPassword(String email, String newPassword, final IGGEmailPasswordModifyListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("m_game_id", compatProxy.getGameId());
        // signed_key is the access key the proxy gives for the current session, so this request
        // needs a logged-in account.
        params.put("signed_key", compatProxy.getAccesskey());
        params.put("email", email);
        params.put("password", newPassword);
        send("/public/modifyEmailPassword?short_code=1", params, 112031, new ShortCodeCGIRequest.ResultHandler() {
            @Override
            public void onResult(IGGException error, JSONObject result) {
                // Only the error reaches the listener, and any data in the reply is dropped.
                listener.onResult(error);
            }
        });
    }

    /**
     * Sets a new email password with the code sent by sendVerificationCodeForReset. Base code
     * 112041.
     */
    public void resetEmailPassword(String email, String verificationCode, String newPassword, final IGGEmailPasswordResetListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("m_game_id", compatProxy.getGameId());
        params.put("email", email);
        params.put("code", verificationCode);
        params.put("password", newPassword);
        send("/public/resetEmailPassword?short_code=1", params, 112041, new ShortCodeCGIRequest.ResultHandler() {
            @Override
            public void onResult(IGGException error, JSONObject result) {
                // As with modify, the listener hears only the error.
                listener.onResult(error);
            }
        });
    }

    private void login(String path, HashMap<String, String> params, int errorCode, IGGLoginEmailAccountListener listener) {
        // The expiry time from IGGAccountLogin.getExpireTime() is read when the request is sent,
        // not when the reply arrives. ShortCodeCGIRequest.login turns the reply into a call of
        // listener.onLogin.
        send(path, params, errorCode, ShortCodeCGIRequest.login(IGGAccountLogin.getExpireTime(), listener::onLogin));
    }

    private void send(String path, HashMap<String, String> params, int errorCode, ShortCodeCGIRequest.ResultHandler handler) {
        // All five requests end here. The base error code passed in decides the codes that their
        // failures report.
        ShortCodeCGIRequest.send(context, TAG, path, params, errorCode, handler);
    }
}
