package com.syvitia.sdk.account;

import android.text.TextUtils;

import com.syvitia.sdk.IGGAppProfile;
import com.syvitia.sdk.IGGNotification;
import com.syvitia.sdk.IGGNotificationCenter;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGLoginInfo;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGLoginService;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The second-generation login: quick login (the stored session, refreshed when due, else the
 * device's guest account), the login results of the guideline's scenes, and the session-expired
 * report to the delegate. The session it keeps is IGGSessionManager's current session. The
 * third-party requests (check, login, create and login, bind) are those of the first generation's
 * request2.IGGLogin.
 */
public class IGGLogin extends com.syvitia.sdk.service.request2.IGGLogin {
    private static final String TAG = "IGGLogin";

    /**
     * Seconds an access key is asked to stay valid (30 days, as the first generation asks).
     */
    private static final int ACCESS_KEY_KEEP_TIME = 60 * 60 * 24 * 30;

    /**
     * Guest login failures: network (4000, 6000) give 110202, server data (5000, 5001) 110203,
     * anything else 110201.
     */
    private static final Map<String, String> GUEST_LOGIN_CODE_MAP = new HashMap<String, String>();

    static {
        GUEST_LOGIN_CODE_MAP.put("4000", "110202");
        GUEST_LOGIN_CODE_MAP.put("6000", "110202");
        GUEST_LOGIN_CODE_MAP.put("5000", "110203");
        GUEST_LOGIN_CODE_MAP.put("5001", "110203");
    }

    private IGGLoginDelegate delegate;

    public IGGLogin() {
        // IGGSessionManager posts this once it has marked the current session expired.
        ModulesManager.notificationCenter().addObserver("session_has_been_expired", new IGGNotificationCenter.Observer() {
            @Override
            public void onNotification(IGGNotification notification) {
                notifySessionExpired((IGGSession) notification.getObject());
            }
        });
    }

    public synchronized void setLoginDelegate(IGGLoginDelegate delegate) {
        this.delegate = delegate;
    }

    private synchronized void notifySessionExpired(IGGSession session) {
        LogUtils.i(TAG, "session expired, delegate is null? " + (delegate == null));
        if (delegate != null) {
            delegate.onSessionExpired(session);
        }
    }

    /**
     * Quick login. A stored session that is valid is reported as it is, unless its expiry time has
     * passed or a day has gone by since it was last refreshed: then the server is asked about its
     * access key first. A key the server no longer accepts expires the session (the delegate hears
     * of it) and ends in error 110105. Without a valid stored session the device's guest account
     * logs in.
     */
    public void start(final IGGLoginListener listener) {
        final IGGSessionManager manager = IGGSessionManager.sharedInstance();
        final IGGSession session = manager.restoreAsCurrent();
        if (!session.isValid()) {
            LogUtils.i(TAG, "no valid stored session, login as guest");
            loginAsGuest(listener);
            return;
        }
        final boolean expired = session.isSessionExpired();
        if (!expired && !manager.shouldRefreshSession(new Date())) {
            loggedIn(listener, session);
            return;
        }

        LogUtils.i(TAG, "refresh the stored session, expired: " + expired);
        new IGGLoginService().keyLogin(session.getAccesskey(), new IGGLoginService.LoginOperationListener() {
            @Override
            public void onLoginOperationFinished(IGGException error, Map<String, Object> result) {
                if (error.isOccurred()) {
                    // Offline: a session that has not expired stays usable.
                    if (expired) {
                        listener.onLoginFinished(IGGException.exception("110104", "32").underlyingException(error), (IGGSession) null);
                    } else {
                        loggedIn(listener, session);
                    }
                    return;
                }
                String iggId = (String) result.get("IggId");
                if (iggId == null || iggId.equals("")) {
                    ModulesManager.notificationCenter().postNotification(new IGGNotification("service_session_has_been_expired"));
                    listener.onLoginFinished(IGGException.exception("110105", "20"), (IGGSession) null);
                    return;
                }
                long keepTime = Long.parseLong((String) result.get("keep_time"));
                IGGSession refreshed = manager.quickCreate(session.getLoginType(), iggId, session.getAccesskey(),
                        session.isHasBind(), String.valueOf(System.currentTimeMillis() + keepTime * 1000L),
                        session.getThirdPlatformAccessKey(), session.getThirdPlatformId(), session.getSsoToken());
                loggedIn(listener, refreshed);
            }
        });
    }

    private void loggedIn(IGGLoginListener listener, IGGSession session) {
        // The first generation's current session (IGGAccountSession) names the same player.
        IGGAccountSession.quickCreate(session.getLoginType(), session.getIGGId(), session.getAccesskey(), session.isHasBind(),
                TextUtils.isEmpty(session.getTimeToVerify()) ? "" : DeviceUtil.UTCTimeToLocal(session.getTimeToVerify()),
                session.getThirdPlatformAccessKey(), session.getThirdPlatformId());
        IGGAppProfile.sharedInstance().updateLastLoginTime();
        listener.onLoginFinished(IGGException.noneException(), session);
    }

    private void loginAsGuest(final IGGLoginListener listener) {
        String guestId;
        try {
            guestId = new IGGDeviceGuest().getIdentifier();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            listener.onLoginFinished(IGGException.exception("110204", "10"), (IGGSession) null);
            return;
        }
        IGGLoginInfo loginInfo = new IGGLoginInfo();
        loginInfo.setGuest(guestId);
        loginInfo.setKey(System.currentTimeMillis() + "");
        loginInfo.setKeepTime(ACCESS_KEY_KEEP_TIME);
        loginInfo.setGameId(IGGSDK.sharedInstance().getGameId());
        new IGGLoginService().guestLogin(loginInfo, new IGGLoginService.LoginOperationListener() {
            @Override
            public void onLoginOperationFinished(IGGException error, Map<String, Object> result) {
                if (error.isOccurred()) {
                    listener.onLoginFinished(IGGException.createException(error, GUEST_LOGIN_CODE_MAP, "110201"), (IGGSession) null);
                    return;
                }
                String iggId = (String) result.get("IggId");
                if (!"1".equals(result.get("login")) || iggId == null || iggId.equals("")) {
                    listener.onLoginFinished(IGGException.exception("110205", "10"), (IGGSession) null);
                    return;
                }
                IGGSession session = adoptSession(IGGSDKConstant.IGGLoginType.GUEST, iggId, (String) result.get("AccessKey"),
                        "1".equals(result.get("hasbind")), System.currentTimeMillis() + ACCESS_KEY_KEEP_TIME * 1000L, "", false);
                loggedIn(listener, session);
            }
        });
    }

    /**
     * Makes a login's result IGGSessionManager's current session and tells the SDK that a user has
     * logged in ("new_user_login"). expiresAt: epoch milliseconds.
     */
    public IGGSession adoptSession(IGGSDKConstant.IGGLoginType loginType, String iggId, String accessKey, boolean hasBind,
                                   long expiresAt, String thirdPlatformId, boolean accountNewlyCreated) {
        IGGSession session = IGGSessionManager.sharedInstance().quickCreate(loginType, iggId, accessKey, hasBind,
                String.valueOf(expiresAt), "", thirdPlatformId, null);
        session.setAccountNewlyCreated(accountNewlyCreated);
        ModulesManager.notificationCenter().postNotification(new IGGNotification("new_user_login", session));
        return session;
    }

    /**
     * adoptSession for a session made by the first-generation requests (request2.IGGLogin), whose
     * expiry time is local time "yyyy-MM-dd HH:mm:ss".
     */
    public IGGSession adoptSession(IGGAccountSession accountSession, boolean accountNewlyCreated) {
        long expiresAt;
        try {
            expiresAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(accountSession.getTimeToVerify()).getTime();
        } catch (ParseException e) {
            LogUtils.e(TAG, "", e);
            expiresAt = System.currentTimeMillis() + ACCESS_KEY_KEEP_TIME * 1000L;
        }
        return adoptSession(accountSession.getLoginType(), accountSession.getIGGId(), accountSession.getAccesskey(),
                accountSession.isHasBind(), expiresAt, accountSession.getThirdPlatformId(), accountNewlyCreated);
    }

    /**
     * Whether an email is bound to an account of this game (accountIsBound) or of another game
     * (boundInOtherGame). The listener type is the one inherited from request2.IGGLogin.
     */
    public void checkEmailHasBind(String email, IGGCheckAccountBindStateListener listener) {
        MiscFactory.getAccountService().checkEmailHasBind(email, listener);
    }
}
