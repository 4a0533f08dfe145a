/*
 * IGGSession holds the state of one login: login type, IGGId, access key, expiry time, bind flag,
 * third-platform id and key, extras and a cached web SSO token. Most setters store null strings as
 * "", and most accessors lock on the instance. isSessionExpired reads the expiry string as a UTC
 * time and compares it with now, and isValid needs a login type other than NONE and a non-empty
 * access key. requestSSOTokenForWeb reuses the cached token while it is valid; otherwise it
 * requests a new one with the access key, caches it and persists the session through
 * IGGSessionManager.
 */
package com.syvitia.sdk.account;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.service.IGGSessionServiceAGImpl;
import com.syvitia.sdk.account.service.RequestSSOTokenListener;
import com.syvitia.sdk.account.ssotoken.IGGSSOToken;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.common.eventcollection.SDKEventHelper;
import com.syvitia.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class IGGSession {
    /**
     * Receives the outcome of requestSSOTokenForWeb: on success error is the none exception and
     * ssoToken holds the token string, and on failure ssoToken is null.
     */
    public interface IGGRequestSSOTokenForWebListener {
        void onComplete(IGGException error, String ssoToken);
    }

    public static final String TAG = "IGGSession";
    /**
     * Once setAccesskey has run this is never null, because null is stored as ""; isValid treats
     * "" as having no credential.
     */
    private String accessKey;
    private IGGSDKConstant.IGGLoginType loginType;
    private String IGGId;
    private boolean hasBind;
    /**
     * IGGSessionManager writes this both when it builds a session and when it forces expiry by
     * moving it two days into the past.
     */
    private String timeToVerify;
    private String thirdPlatformAccessKey;
    private String thirdPlatformId;
    private Map<String, String> extras;
    /**
     * Reused by requestSSOTokenForWeb while its isValid holds, and kept as a fallback token string
     * when a refresh request fails.
     */
    private IGGSSOToken ssoToken;
    private boolean accountNewlyCreated;

    public IGGSession() {
        // The hash code lets separate session instances be told apart in the log.
        LogUtils.d(TAG, "Session " + this.hashCode() + " create");
    }

    public synchronized void dumpToLogCat() {
        LogUtils.i(TAG, "Session loginType: " + loginType);
        LogUtils.i(TAG, "Session IGG Id: " + IGGId);
        // Credentials are masked so they never reach the log.
        LogUtils.d(TAG, "Session accessKey: " + (TextUtils.isEmpty(accessKey) ? "" : "******"));
        LogUtils.d(TAG, "Session accessKey timeToVerify: " + timeToVerify);
        LogUtils.d(TAG, "Session bind state: " + hasBind);
        LogUtils.d(TAG, "Session thirdPlatformId: " + thirdPlatformId);
        LogUtils.d(TAG, "Session thirdPlatformAccessKey: " + (TextUtils.isEmpty(thirdPlatformAccessKey) ? "" : "******"));
    }

    public synchronized String getAccesskey() {
        return accessKey;
    }

    public synchronized Map<String, String> getExtra() {
        return extras;
    }

    public synchronized String getIGGId() {
        return IGGId;
    }

    public synchronized IGGSDKConstant.IGGLoginType getLoginType() {
        return loginType;
    }

    public IGGSSOToken getSsoToken() {
        return ssoToken;
    }

    @Deprecated
    public synchronized String getThirdPlatformAccessKey() {
        return thirdPlatformAccessKey;
    }

    public synchronized String getThirdPlatformId() {
        return thirdPlatformId;
    }

    public synchronized String getTimeToVerify() {
        return timeToVerify;
    }

    public synchronized boolean isHasBind() {
        return hasBind;
    }

    /**
     * True when the login that made this session created the account.
     */
    public synchronized boolean isAccountNewlyCreated() {
        return accountNewlyCreated;
    }

    public synchronized void setAccountNewlyCreated(boolean accountNewlyCreated) {
        this.accountNewlyCreated = accountNewlyCreated;
    }

    /**
     * An empty expiry string returns false, as does any parse failure, because the exception is
     * caught and only logged. Example: a stored time one minute behind the current UTC clock
     * parses to an earlier instant, so the method returns true.
     */
    public boolean isSessionExpired() {
        try {
            String timeToVerify = getTimeToVerify();
            if (!TextUtils.equals("", timeToVerify)) {
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                // timeToVerify is kept in UTC.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date d2 = sdf.parse(timeToVerify);
                // Using >= means the exact moment of expiry already counts as expired.
                if (date.getTime() >= d2.getTime()) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return false;
    }

    /**
     * Only logs its verdict and has no side effects; an access key of "" set through setAccesskey
     * makes the session invalid even with a real login type.
     */
    public boolean isValid() {
        LogUtils.d(TAG, "In isAcceptable");
        boolean valid = true;
        if (loginType == IGGSDKConstant.IGGLoginType.NONE) {
            valid = false;
        } else {
            if (accessKey.equals(""))
                valid = false;
        }

        if (valid) {
            LogUtils.i(TAG, "Session is valid");
        } else {
            LogUtils.i(TAG, "Session is invalid");
        }

        LogUtils.d(TAG, "Out isAcceptable");

        return valid;
    }

    /**
     * A valid cached token calls the listener at once on the caller's thread and returns;
     * otherwise the result arrives through the service callback.
     */
    public synchronized void requestSSOTokenForWeb(final String eventSource, final IGGRequestSSOTokenForWebListener listener) {
        if (ssoToken != null) {
            LogUtils.d(TAG, "Web SSO Token memory cache exist.");
            if (ssoToken.isValid()) {
                LogUtils.d(TAG, "cached Web SSO Token is valid. ExpiresAt:" + ssoToken.getExpiresAt());
                listener.onComplete(IGGException.noneException(), ssoToken.getSsoToken());
                return;
            }
        }

        IGGSessionServiceAGImpl sessionServiceAG = new IGGSessionServiceAGImpl();
        // The request is built from the current access key, so that key should be set before this
        // is called.
        sessionServiceAG.requestSSOToken(accessKey, new RequestSSOTokenListener() {
            @Override
            public void onFinished(final IGGException error, IGGSSOToken ssoToken) {
                // On failure, an older token string, even an expired one, is still reported as
                // success and the failure is only logged as an event tagged with eventSource. Only
                // when there is no token string at all does the caller get an error built through
                // REQUEST_SSO_TOKEN_MAP.
                if (error.isOccurred()) {
                    if (IGGSession.this.ssoToken != null && !TextUtils.isEmpty(IGGSession.this.ssoToken.getSsoToken())) {//如果有缓存或文件存储，则返回token值
                        listener.onComplete(IGGException.noneException(), IGGSession.this.ssoToken.getSsoToken());

                        SDKEventHelper.Companion.logSSOTokenFailedEvent(error, eventSource);
                    } else {
                        listener.onComplete(IGGException.createException(error, IGGErrorCodeMaps.REQUEST_SSO_TOKEN_MAP,
                                "115004"), null);
                    }
                    return;
                }

                // storeCurrentSession persists the manager's current session, so the new token
                // reaches storage only when this object is that session.
                IGGSession.this.ssoToken = ssoToken;
                IGGSessionManager.sharedInstance().storeCurrentSession();
                listener.onComplete(IGGException.noneException(), IGGSession.this.ssoToken.getSsoToken());
            }
        });
    }

    public synchronized void setAccesskey(String accesskey) {
        // Storing null as "" lets isValid compare with equals without a null check.
        this.accessKey = accesskey == null ? "" : accesskey;
    }

    public synchronized void setExtra(Map<String, String> extra) {
        this.extras = extra;
    }

    public synchronized void setHasBind(boolean hasBind) {
        this.hasBind = hasBind;
    }

    public synchronized void setIGGId(String IGGId) {
        this.IGGId = IGGId == null ? "" : IGGId;
    }

    public synchronized void setLoginType(IGGSDKConstant.IGGLoginType loginType) {
        this.loginType = loginType;
    }

    public void setSsoToken(IGGSSOToken ssoToken) {
        this.ssoToken = ssoToken;
    }

    /**
     * 不要再使用的废弃函数。请早点去除对这个函数的使用。
     */
    @Deprecated
    public synchronized void setThirdPlatformAccessKey(String thirdPlatformAccessKey) {
        this.thirdPlatformAccessKey = thirdPlatformAccessKey == null ? "" : thirdPlatformAccessKey;
    }

    public synchronized void setThirdPlatformId(String thirdPlatformId) {
        this.thirdPlatformId = thirdPlatformId == null ? "" : thirdPlatformId;
    }

    /**
     * Expected in the yyyy-MM-dd HH:mm:ss form (UTC) parsed by isSessionExpired, with "" meaning
     * no expiry.
     */
    public synchronized void setTimeToVerify(String timeToVerify) {
        // Null becomes "", which isSessionExpired treats as no expiry.
        this.timeToVerify = timeToVerify == null ? "" : timeToVerify;
    }
}
