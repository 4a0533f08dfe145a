/*
 * IGGSessionManager keeps one process-wide current IGGSession in a static field and persists it
 * through SessionStorage. As a Module it creates the storage and an expiry observer in onPreInit,
 * restores the stored session in onAsyncInit, and drops the in-memory session on onDestroy or when
 * its IGGId is replaced. quickCreate builds a session from login results and copies the values
 * into the existing current object, so references already handed out stay up to date. It then
 * saves the refresh timestamp and the session. Expiry and invalidation both push timeToVerify two
 * days back, store the session and post a notification.
 */
package com.syvitia.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.ssotoken.IGGSSOToken;
import com.syvitia.sdk.account.utils.SessionStorage;
import com.syvitia.sdk.IGGNotification;
import com.syvitia.sdk.IGGNotificationCenter;
import com.syvitia.sdk.utils.modules.Module;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

import java.util.Date;

public class IGGSessionManager implements Module {
    private static final String TAG = "IGGSessionManager";
    /**
     * Static, so all managers share it; it stays null until restoreAsCurrent or quickCreate sets
     * it.
     */
    private static IGGSession currentSession;
    private static IGGSessionManager sInstance;
    /**
     * Set in onPreInit, or created lazily by sessionStorage() from the ModulesManager context if
     * used first.
     */
    private SessionStorage sessionStorage;
    private IGGNotificationCenter.Observer observer = null;

    /**
     * Runs from the observer registered in onPreInit; it backdates and stores the session before
     * posting, so listeners see it already expired.
     */
    private void notifySessionExpired() {
        setSessionToExpire();
        ModulesManager.notificationCenter().postNotification(
                new IGGNotification("session_has_been_expired", currentSession));
    }

    private void setSessionToExpire() {
        // 2 * 24 * 3600000 is 172,800,000 ms, so the result is two days before now, which
        // isSessionExpired then treats as past.
        long expireTime = new Date().getTime() - 2 * 24 * 3600000; //减去２天时间
        LogUtils.e(TAG, "expireTime:" + expireTime + " " + DeviceUtil.timestampToUTC(expireTime + ""));
        IGGSession session = currentSession;
        LogUtils.e(TAG, "session.getTimeToVerify(): " + session.getTimeToVerify());

        if (!TextUtils.isEmpty(expireTime + "")) {
            // Uses the same timestampToUTC helper that quickCreate applies to timeToVerify, so
            // both paths store the expiry the same way.
            session.setTimeToVerify(DeviceUtil.timestampToUTC(expireTime + ""));
            IGGSessionManager.sharedInstance().storeCurrentSession();
        }
    }

    public static IGGSessionManager sharedInstance() {
        if (sInstance == null)
            sInstance = new IGGSessionManager();

        return sInstance;
    }

    private synchronized void storeSession(IGGSession session) {
        sessionStorage().storeToCache(session);
    }

    public IGGSession currentSession() {
        return currentSession;
    }

    /**
     * Same backdating as the expiry path, but it posts "session_has_been_invalid" with no session
     * attached and returns the now-expired current session.
     */
    public IGGSession invalidateCurrentSession() {
        LogUtils.d(TAG, "invalidateCurrentSession");
        setSessionToExpire();
        ModulesManager.notificationCenter().postNotification(
                new IGGNotification("session_has_been_invalid"));

        return currentSession;
    }

    @Override
    public void onAsyncInit() {
        LogUtils.d(TAG, "从缓存中恢复 Session 数据");
        IGGSessionManager.sharedInstance().restoreAsCurrent();
    }

    @Override
    public void onDestroy() {
        // Clears only the in-memory session; the stored copy remains, so a later restoreAsCurrent
        // loads it again.
        currentSession = null;
    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onIGGIdChange(String oldIGGId, String newIGGId) {
        // The session is dropped only when the id really changed and the current session belongs
        // to the old id. If quickCreate's call reaches this module, the session already carries
        // the new id, so it is kept.
        if (currentSession == null)
            return;

        if (!oldIGGId.equals(newIGGId)) {
            if (currentSession.getIGGId().equals(oldIGGId)) {
                currentSession = null;

                LogUtils.d(TAG, "onIGGIdChange");
            }
        }
    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onPreInit(Context context, IGGConfiguration config) {
        // The observer is kept in a field and reacts to "service_session_has_been_expired" by
        // calling notifySessionExpired.
        sessionStorage = new SessionStorage(context);
        observer = new IGGNotificationCenter.Observer() {
            @Override
            public void onNotification(IGGNotification notification) {
                LogUtils.d(TAG, "notifySessionExpired");
                notifySessionExpired();
            }
        };
        ModulesManager.notificationCenter().addObserver("service_session_has_been_expired", observer);
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    /**
     * Deprecated, use quickCreate(loginType, IGGId, accesskey, hasBind, timeToVerify, thirdPlatformAccessKey, thirdPlatformId, ssoToken) to replace it.
     */
    @Deprecated
    public IGGSession quickCreate(IGGSDKConstant.IGGLoginType loginType,
                                  String IGGId, String accesskey, boolean hasBind,
                                  String timeToVerify, String thirdPlatformAccessKey,
                                  String thirdPlatformId) {
        // Passing null as the token clears any cached SSO token on the current session.
        return quickCreate(loginType, IGGId, accesskey, hasBind, timeToVerify, thirdPlatformAccessKey, thirdPlatformId, null);
    }

    public IGGSession quickCreate(IGGSDKConstant.IGGLoginType loginType,
                                  String IGGId, String accesskey, boolean hasBind,
                                  String timeToVerify, String thirdPlatformAccessKey,
                                  String thirdPlatformId, IGGSSOToken ssoToken) {
        IGGSession s = new IGGSession();
        s.setLoginType(loginType);
        s.setIGGId(IGGId);
        s.setHasBind(hasBind);
        s.setThirdPlatformAccessKey(thirdPlatformAccessKey);
        s.setThirdPlatformId(thirdPlatformId);
        s.setAccesskey(accesskey);
        // timeToVerify must not be null here because equals is called on it; "" stays as is,
        // meaning no expiry, and any other value is converted with timestampToUTC.
        if (!timeToVerify.equals(""))
            timeToVerify = DeviceUtil.timestampToUTC(timeToVerify);
        s.setTimeToVerify(timeToVerify);
        s.setSsoToken(ssoToken);

        // Credentials are masked so they never reach the log.
        LogUtils.d(TAG, "quickCreate => loginType: " + loginType.name() +
                "|IGGId: " + IGGId +
                "|accesskey: " + (TextUtils.isEmpty(accesskey) ? "" : "******") +
                "|hasBind: " + hasBind +
                "|timeToVerify(UTC):" + timeToVerify +
                "|thirdPlatformAccessKey:" + (TextUtils.isEmpty(s.getThirdPlatformAccessKey()) ? "" : "******") +
                "|thirdPlatformId:" + s.getThirdPlatformId());

        // The first session is adopted as is; later calls overwrite the existing object field by
        // field instead of replacing it.
        if (currentSession == null) {
            LogUtils.w(TAG, "quickCreate currentSession is null!!");
            currentSession = s;
        } else {
            String oldIGGId = currentSession.getIGGId();

            LogUtils.d(TAG, "quickCreate update currentSession data");

            currentSession.setLoginType(s.getLoginType());
            currentSession.setIGGId(s.getIGGId());
            currentSession.setAccesskey(s.getAccesskey());
            currentSession.setTimeToVerify(s.getTimeToVerify());
            currentSession.setHasBind(s.isHasBind());
            currentSession.setThirdPlatformId(s.getThirdPlatformId());
            currentSession.setThirdPlatformAccessKey(s.getThirdPlatformAccessKey());
            // s never had extras set, so this leaves the current session's extras null.
            currentSession.setExtra(s.getExtra());
            currentSession.setSsoToken(s.getSsoToken());

            // oldIGGId was read before the overwrite, so modules receive the previous and the new
            // id.
            ModulesManager.onIGGIdChange(oldIGGId, IGGId);
        }

        // The refresh clock restarts at each creation, and the session is stored afterwards.
        refreshSessionTimestamp(new Date());
        storeCurrentSession();

        return currentSession;
    }

    public void refreshSessionTimestamp(Date date) {
        sessionStorage().saveLastRefreshSessionTimestamp(date.getTime());
    }

    /**
     * Storage is read only when no session is in memory; an existing session is returned
     * untouched.
     */
    public IGGSession restoreAsCurrent() {
        LogUtils.i(TAG, "restoreAsCurrent");

        if (currentSession == null) {
            currentSession = sessionStorage().restoreCacheAsCurrent();
            currentSession.dumpToLogCat();
        }

        return currentSession;
    }

    protected synchronized SessionStorage sessionStorage() {
        if (this.sessionStorage == null)
            this.sessionStorage = new SessionStorage(ModulesManager.getContext());

        return this.sessionStorage;
    }

    /**
     * 1000 * 60 * 60 * 24 is 86,400,000 ms. A last refresh 90,000,000 ms before date gives true,
     * while one 86,399,999 ms before gives false.
     */
    public boolean shouldRefreshSession(Date date) {
        long lastTimestamp = sessionStorage().readLastRefreshSessionTimestamp();

        return (date.getTime() - lastTimestamp) >= 1000 * 60 * 60 * 24;//24 hours
    }

    /**
     * Expects currentSession to be set, because it is logged and stored without a null check.
     */
    public synchronized void storeCurrentSession() {
        LogUtils.i(TAG, "storeCurrentSession");
        currentSession.dumpToLogCat();

        storeSession(currentSession);
    }
}
