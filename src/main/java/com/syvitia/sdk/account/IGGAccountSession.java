/*
 * Keeps one signed-in account's session: login type, player id, access key and its expiry, bind
 * flag, third-party id and key, and free-form extras. Each setter writes its value through at once
 * to a LocalStorage named "igg_login_session". restoreAsCurrent rebuilds a session from that
 * storage and publishes it in the static currentSession. quickCreate fills the storage through the
 * setters, restores it, and mirrors it into IGGSessionManager. verifyIfNeed checks the stored
 * session and, when due, revalidates the access key with keyLogin and stores the new expiry. The
 * checkIsBound overloads and checkGuestIsBound ask the server about third-party bindings and
 * answer through listeners.
 */
package com.syvitia.sdk.account;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.DeviceUuidStore;
import com.syvitia.sdk.IGGDeviceStorage;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGLoginInfo;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.eventcollection.internal.core.EventCollectionContext;
import com.syvitia.sdk.service.IGGLoginService;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.IGGServiceCall;
import com.syvitia.sdk.service.IGGServiceRequest;
import com.syvitia.sdk.service.IGGServiceURLBuilderManager;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.MD5;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Store pass information <br/>
 * <p>
 * 保存通行信息
 */
public class IGGAccountSession extends IGGSession {

    public static final String TAG = "IGGLoginSession";

    /**
     * Every instance opens the same named storage, so all instances read and write one shared set
     * of values; the in-memory fields are only as current as the last setter call or restore.
     */
    private LocalStorage storage;
    /**
     * Set by restoreAsCurrent and cleared by invalidateCurrentSession; checkIsBound and
     * checkGuestIsBound read the player id from it rather than from the instance they run on, so a
     * session must have been restored first.
     */
    public static IGGAccountSession currentSession;

    private boolean hasBind;

    private IGGSDKConstant.IGGLoginType loginType;
    private String iggId;
    private String accessKey;                                  // Access key
    /**
     * Expiry of the access key as local time text in the pattern "yyyy-MM-dd HH:mm:ss", or "" for
     * no expiry; in storage it is kept as the UTC form made by DeviceUtil.
     */
    private String timeToVerify;
    private String thirdPlatformId;                         // Third-Party Platform ID
    private String thirdPlatformAccessKey;                 // Third-party platform of access key

    public static final String storageName = "igg_login_session";
    /**
     * Epoch milliseconds of the last time verifyIfNeed decided to revalidate the key; it throttles
     * those network checks to once per 24 hours.
     */
    private static final String lastRefreshTimestampKey = "igg_last_refresh_session_timestamp";
    /**
     * Extras share the session storage, and this prefix keeps their keys apart from the fixed
     * field keys such as "IGGId" or "accesskey".
     */
    private static final String extraKeyPrefix = "com.syvitia.sdk.account.session.extra.";

    /**
     * Only opens the storage; the fields stay null until setters or restoreAsCurrent fill them.
     */
    public IGGAccountSession() {
        storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), storageName);
    }

    /**
     * state carries the bind type name checked, or the server's bind type for the all-types query,
     * and "" when the check failed or does not apply.
     */
    public interface checkGuestIsBoundListener {
        public void onCheckGuestIsBound(IGGException e, String state, boolean hasBind);
    }

    /**
     * need is true when the stored expiry time has passed, keyInvalid is true when the server
     * refused the key; both false means the session stands or was never valid.
     */
    public interface IGGSessionListener {
        public void onSessionExpired(boolean need, boolean keyInvalid, IGGAccountSession sessionExpired);
    }

    /**
     * On success the map holds one entry for each requested type; on failure it is null and the
     * exception says why.
     */
    public interface IGGCheckIsBoundListener {

        void onResult(IGGException e, Map<IGGSDKConstant.ThirdAccountType, Boolean> result);
    }

    /**
     * Persists every field through the setters, then reloads from storage as the current session,
     * of IGGSessionManager as well. The returned object is a fresh instance, not the one filled
     * here. strlocalTimeToVerify must not be null; pass "" for no expiry.
     */
    public static IGGAccountSession quickCreate(IGGSDKConstant.IGGLoginType loginType, String IGGId, String accesskey, boolean hasBind, String strlocalTimeToVerify, String thirdPlatformAccessKey, String thirdPlatformId) {
        // Instantiated method
        IGGAccountSession s = new IGGAccountSession();
        // Each setter persists its value right away, so by the time restoreAsCurrent runs, the
        // storage already holds all of these fields.
        s.setLoginType(loginType);
        s.setIGGId(IGGId);
        s.setAccesskey(accesskey);
        s.setHasBind(hasBind);
        s.setThirdPlatformAccessKey(thirdPlatformAccessKey);
        s.setThirdPlatformId(thirdPlatformId);

        // "" means no expiry and is stored as is; any other value is taken as local time and
        // converted to UTC before it is stored.
        if (!strlocalTimeToVerify.equals("")) {
            strlocalTimeToVerify = DeviceUtil.localTimeToUTC(strlocalTimeToVerify);
        }

        s.setTimeToVerify(strlocalTimeToVerify);

        Log.d(TAG, "quickCreate => loginType: " + loginType.name() + "|IGGId: " + IGGId + "|accesskey: " + accesskey
                + "|hasBind: " + hasBind + "|timeToVerify(UTC):" + strlocalTimeToVerify + "|thirdPlatformAccessKey:"
                + s.thirdPlatformAccessKey + "|thirdPlatformId:" + s.thirdPlatformId);

        // The restored copy converts the stored UTC time back to local text, which is the form
        // parsed below into epoch milliseconds.
        IGGAccountSession current = restoreAsCurrent();
        // IGGSessionManager's current session names the same player. It is left as it is when it
        // already does: IGGLogin's logins make it current first, then call this method.
        IGGSession other = IGGSessionManager.sharedInstance().currentSession();
        // The copy runs when the manager has no session, or its id or key differs from the stored
        // ones.
        if (other == null || !TextUtils.equals(other.getIGGId(), current.iggId) || !TextUtils.equals(other.getAccesskey(), current.accessKey)) {
            // Passed to the manager as epoch milliseconds in text; it stays "" when there is no
            // expiry or the stored time cannot be parsed.
            String expiresAt = "";
            try {
                if (!current.timeToVerify.equals("")) {
                    expiresAt = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(current.timeToVerify).getTime());
                }
            } catch (ParseException e) {
                // A parse failure is only logged; the manager then receives "" as the expiry.
                Log.e(TAG, "not a time: " + current.timeToVerify, e);
            }
            IGGSessionManager.sharedInstance().quickCreate(current.loginType, current.iggId, current.accessKey, current.hasBind,
                    expiresAt, current.thirdPlatformAccessKey, current.thirdPlatformId, null);
        }
        return current;
    }

    /**
     * Only clears the static reference and returns null; the storage keeps its values, so a later
     * restoreAsCurrent brings the same session back.
     */
    public static IGGAccountSession invalidateCurrentSession() {
        Log.d(TAG, "invalidateCurrentSession");
        currentSession = null;
        return currentSession;
    }

    /**
     * Fields are assigned directly, not through the setters, so nothing is written back to storage
     * and the event tracker's player id is not touched.
     */
    public static IGGAccountSession restoreAsCurrent() {
        LocalStorage storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), storageName);
        IGGSDKConstant.IGGLoginType loginType;
        try {
            // A stored name that matches no enum constant falls back to NONE, which makes isValid
            // return false.
            loginType = IGGSDKConstant.IGGLoginType.valueOf(storage.readString("loginType"));
        } catch (IllegalArgumentException e) {
            loginType = IGGSDKConstant.IGGLoginType.NONE;
        }
        IGGAccountSession s = new IGGAccountSession();
        s.loginType = loginType;
        s.iggId = storage.readString("IGGId");
        s.accessKey = storage.readString("accesskey");
        s.hasBind = storage.readBoolean("hasBind");
        s.thirdPlatformAccessKey = storage.readString("thirdPlatformAccessKey");
        s.thirdPlatformId = storage.readString("thirdPlatformId");

        // Only a non-empty stored time is converted from UTC to local; an empty one stays "" and
        // means no expiry.
        if (!storage.readString("timetoverify").equals("")) {
            s.timeToVerify = DeviceUtil.UTCTimeToLocal(storage.readString("timetoverify"));
        } else {
            s.timeToVerify = "";
        }

        Log.d(TAG, "loginType: " + loginType.name() + "|IGGId: " + s.iggId + "|accesskey: " + s.accessKey
                + "|hasBind: " + s.hasBind + "|timeToVerify(local):" + s.timeToVerify + "|thirdPlatformAccessKey:"
                + s.thirdPlatformAccessKey + "|thirdPlatformId:" + s.thirdPlatformId);

        // Directly assigned to current session
        currentSession = s;

        return currentSession;
    }

    /**
     * Works on a freshly restored copy, not on this instance, and the delegate receives that copy.
     * Outcomes: an invalid session answers (false,false); a passed expiry resets the storage to an
     * empty guest and answers (true,false); within 24 hours of the last refresh it answers
     * (false,false) without a network call; otherwise keyLogin decides between a refused key
     * (false,true) and a renewed expiry (false,false).
     */
    public void verifyIfNeed(final IGGSessionListener delegate) {

        // Also replaces currentSession with this copy.
        final IGGAccountSession localSkeepTime = restoreAsCurrent();

        if (!localSkeepTime.isValid()) {
            delegate.onSessionExpired(false, false, localSkeepTime);
            return;
        }

        Log.i(TAG, "Session fetched from local storage is valid:");
        localSkeepTime.dumpToLogCat();

        String strTimeToVerify = localSkeepTime.getTimeToVerify();
        final String strAccessKey = localSkeepTime.getAccesskey();
        // Set to "1" when the access key must be checked with the server after the branches below.
        String isFetchAccessKey = "0";

        try {
            if (!strTimeToVerify.equals("")) {
                Date d1 = new Date();                                       //Current time

                DateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.US);// // Date format SimpleDateFormat
                Date d2 = formatter.parse(strTimeToVerify);
                // Expiry counts as reached when the current time is equal to or later than the
                // stored time.
                if (d1.getTime() >= d2.getTime()) {                         // If the current time has reached the effective time
                    Log.i(TAG, "The current time is greater than the period of time");
                    // Writing a guest session with empty id and key overwrites the stored fields,
                    // so any later restore yields a session whose empty key fails isValid;
                    // currentSession is then cleared.
                    this.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "", "", false, "","","");
                    this.invalidateCurrentSession();
                    delegate.onSessionExpired(true, false, localSkeepTime);
                    return;
                }
                long lastRefreshSessionTimestamp = storage.readLong(lastRefreshTimestampKey);
                long currentTimestamp = d1.getTime();

                // 86400000 ms is 24 hours; with a last refresh at 1000 and now at 86401000, the
                // difference is exactly 86400000, so the key is revalidated.
                if (currentTimestamp - lastRefreshSessionTimestamp >= 86400000L) {
                    Log.i(TAG, "The current time period of time of less than One hour away");
                    // The timestamp is stored before the request is sent, so the next 24 hours
                    // skip revalidation whatever the request's outcome.
                    storage.writeLong(lastRefreshTimestampKey, currentTimestamp);
                    isFetchAccessKey = "1";
                } else {
                    Log.i(TAG, "Local seesion normal, not expired");
                    delegate.onSessionExpired(false, false, localSkeepTime);
                }
            } else if (!strAccessKey.equals("")) {
                Log.i(TAG, "Local effective time is empty, Session accessKey is not empty");
                isFetchAccessKey = "1";
            } else {
                Log.i(TAG, "No Local seesion");
                delegate.onSessionExpired(false, false, localSkeepTime);
            }

            if (isFetchAccessKey.equals("1")) {
                new IGGLoginService().keyLogin(strAccessKey, new IGGLoginService.LoginOperationListener() {
                    @Override
                    public void onLoginOperationFinished(IGGException e,
                                                         Map<String, Object> responseResult) {
                        // On a request error this returns without calling the delegate, and the
                        // stored session is left unchanged.
                        if (e.isOccurred()) {
                            Log.e(TAG, " Because the network can not connect, accesskey could not be verified");
                            return;
                        } else {
                            String iggid = (String) responseResult.get("IggId");
                            // An empty or absent IggId in the reply means the server no longer
                            // accepts this access key.
                            if (iggid == null || iggid.equals("")) {// The access key is no longer accepted, treat the session as expired
                                Log.i(TAG, "accesskey expirtion from local storage is Invalid");
                                IGGAccountSession.this.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "", "", false, "","","");
                                IGGAccountSession.this.invalidateCurrentSession();
                                delegate.onSessionExpired(false, true, localSkeepTime);
                            } else {
                                // keep_time is in seconds; a keep_time of 3600 makes the new
                                // expiry now plus 3600000 ms, that is one hour later, written as
                                // local time text.
                                long keep_time = Long.parseLong((String) responseResult.get("keep_time"));
                                DateFormat formatter = new SimpleDateFormat(
                                        "yyyy-MM-dd HH:mm:ss", Locale.US);// // Date format SimpleDateFormat
                                String effectiveTime = formatter.format(new Date().getTime() + keep_time * 1000);
                                // Updates the copy handed to the delegate; quickCreate then stores
                                // the same time as UTC, together with the id returned by the
                                // server.
                                localSkeepTime.setTimeToVerify(effectiveTime);
                                IGGAccountSession.this.quickCreate(localSkeepTime.loginType, responseResult.get("IggId").toString(), strAccessKey, localSkeepTime.hasBind, effectiveTime,localSkeepTime.thirdPlatformAccessKey,localSkeepTime.thirdPlatformId);
                                Log.i(TAG, "after  accesskey expirtion time have updated,Session fetched from local storage is valid:");
                                localSkeepTime.dumpToLogCat();
                                delegate.onSessionExpired(false, false, localSkeepTime);
                            }
                        }
                    }
                });
            }

        } catch (ParseException e) {
            // A stored expiry that cannot be parsed ends the check here, and the delegate is not
            // called.
            e.printStackTrace();
        }
    }

    /**
     * Determine whether the Session is valid
     */
    public boolean isValid() {
        Log.i(TAG, "In isValid");
        // A session counts as valid only when its type is not NONE and its access key is not
        // empty; the expiry time plays no part here.
        boolean valid = (loginType != IGGSDKConstant.IGGLoginType.NONE) && !accessKey.equals("");

        if (valid) {
            Log.i(TAG, "Session is valid");
        } else {
            Log.w(TAG, "Session is invalid");
        }

        Log.i(TAG, "Out isValid");
        return valid;
    }

    /**
     * Determine whether the binding mailbox
     */
    @Deprecated
    public void checkHasBindEmail(IGGAccountBind.IGGCheckHasBindEmailListener listener) {
        // Checks with this instance's access key and the game id from IGGSDK.
        new IGGAccountBind().checkHasBindEmail(accessKey, IGGSDK.sharedInstance().getGameId(), listener);
    }

    /**
     * Sends one bind check without a signature; a null type returns without calling the listener.
     * The server's reply counts as bound only when result."0".return is the string "1".
     */
    public void checkIsBound(IGGSDKConstant.ThirdAccountType thirdAccountType, IGGCheckIsBoundListener listener) {
        if (thirdAccountType == null) return;
        final String m_id = IGGAccountSession.currentSession.getIGGId();
        final String m_game_id = IGGSDK.sharedInstance().getGameId();
        final String check_bind_type = thirdAccountType.getName();

        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("m_id", m_id);
        parameter.put("m_game_id", m_game_id);
        parameter.put("check_bind_type", check_bind_type);

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(
                        IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
                                IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS,
                                "/public/CheckHasBind")).heads(null).parameters(parameter).method(
                        IGGServiceRequest.RequestMethod.POST).requestType(
                        IGGServiceRequest.RequestType.UNFLAT_STRUCT).requestFinishListener(
                        new IGGServiceRequest.IGGServiceRequestFinishListener() {

                            @Override
                            public void onFinished(IGGException exception, JSONObject result, String rawResult) {
                                if (exception.isOccurred()) {
                                    // A transport failure goes through translateException, so the
                                    // listener sees an SDK code, with the original code attached
                                    // as the underlying exception.
                                    listener.onResult(translateException(exception), null);
                                    return;
                                }
                                Log.i(TAG, "checkIsBound: " + rawResult);
                                try {
                                    JSONObject object = new JSONObject(rawResult);
                                    int state = object.getInt("shortErrCode");
                                    if (state == 0) {
                                        JSONObject resultJsonObject = object.getJSONObject("result");
                                        HashMap<IGGSDKConstant.ThirdAccountType, Boolean> _result = new HashMap<IGGSDKConstant.ThirdAccountType, Boolean>();
                                        JSONObject checkResult = resultJsonObject.getJSONObject("0");
                                        if ("1".equals(checkResult.getString("return")))
                                            _result.put(thirdAccountType, true);
                                        else
                                            _result.put(thirdAccountType, false);
                                        listener.onResult(IGGException.noneException(), _result);
                                    } else {
                                        // A non-zero shortErrCode is reported as "111504" with
                                        // that state value.
                                        listener.onResult(
                                                IGGExceptionUtils.instantiatedIGGException("111504", "20", state), null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any parse problem in the reply, such as a missing key or
                                    // invalid JSON, is reported as "111503" with 301.
                                    listener.onResult(
                                            IGGExceptionUtils.instantiatedIGGException("111503", "20", 301), null);
                                }
                            }
                        });
        IGGServiceCall call = new IGGServiceCall(IGGSDK.sharedInstance().getApplication());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Null or empty input returns without calling the listener, and a single type goes to the
     * overload above. Two or more types are sent in one signed request in the version 2 form.
     */
    public void checkIsBound(List<IGGSDKConstant.ThirdAccountType> thirdAccountTypes, final IGGCheckIsBoundListener listener) {
        if (thirdAccountTypes == null || thirdAccountTypes.size() == 0) return;
        if (thirdAccountTypes.size() == 1) {
            checkIsBound(thirdAccountTypes.get(0), listener);
            return;
        }

        final String m_id = IGGAccountSession.currentSession.getIGGId();
        final String m_game_id = IGGSDK.sharedInstance().getGameId();
        StringBuilder check_bind_type_BF = new StringBuilder("");
        for (IGGSDKConstant.ThirdAccountType accountType : thirdAccountTypes) {
            check_bind_type_BF.append(accountType.getName());
            check_bind_type_BF.append(",");
        }
        // Drops the trailing comma; types whose names are "a" and "b" yield "a,b".
        if (check_bind_type_BF.length() > 1) check_bind_type_BF.deleteCharAt(check_bind_type_BF.length() - 1);
        final String check_bind_type = check_bind_type_BF.toString();

        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("m_id", m_id);
        parameter.put("m_game_id", m_game_id);
        parameter.put("check_bind_type", check_bind_type);
        parameter.put("version", "2");

        // m_data is the MD5 of player id, game id, the joined type names and the SDK secret key,
        // concatenated in that order; the secret is left out of the log line below.
        String md5PreString = m_id + m_game_id + check_bind_type + IGGSDK.sharedInstance().getSecretKey();
        Log.i(TAG, "raw md5:" + m_id + m_game_id + check_bind_type);
        md5PreString = new MD5().getMD5ofStr(md5PreString);
        parameter.put("m_data", md5PreString);
        Log.i(TAG, "md5:" + md5PreString);

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(
                        IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
                                IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS,
                                "/public/CheckHasBind?short_code=1")).heads(null).parameters(parameter).method(
                        IGGServiceRequest.RequestMethod.POST).requestType(
                        IGGServiceRequest.RequestType.GENERAL).requestFinishListener(
                        new IGGServiceRequest.IGGServiceRequestFinishListener() {

                            @Override
                            public void onFinished(IGGException exception, JSONObject result, String rawResult) {
                                if (exception.isOccurred()) {
                                    listener.onResult(translateException(exception), null);
                                    return;
                                }
                                Log.i(TAG, "checkIsBound: " + rawResult);
                                try {
                                    JSONObject object = new JSONObject(rawResult);
                                    int state = object.getInt("shortErrCode");
                                    if (state == 0) {
                                        JSONObject resultJsonObject = object.getJSONObject("result");
                                        HashMap<IGGSDKConstant.ThirdAccountType, Boolean> _result = new HashMap<IGGSDKConstant.ThirdAccountType, Boolean>();
                                        // Each requested type starts as false and turns true only
                                        // when the result object has a key equal to its name with
                                        // the integer value 1, so types missing from the reply
                                        // read as unbound.
                                        for (IGGSDKConstant.ThirdAccountType accountType : thirdAccountTypes) {
                                            _result.put(accountType, false);
                                            String strType = accountType.getName();
                                            if (resultJsonObject.has(strType) && resultJsonObject.getInt(strType) == 1) {
                                                _result.put(accountType, true);
                                            }
                                        }
                                        listener.onResult(IGGException.noneException(), _result);
                                    } else {
                                        listener.onResult(
                                                IGGExceptionUtils.instantiatedIGGException("111504", "20", state), null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.onResult(
                                            IGGExceptionUtils.instantiatedIGGException("111503", "20", 301), null);
                                }
                            }
                        });
        IGGServiceCall call = new IGGServiceCall(IGGSDK.sharedInstance().getApplication());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Maps a transport error code to an SDK error: 4000 and 6000 give "111502"/"32", 5000 and 5001
     * give "111503"/"20", and any other number gives "111504"/"10". A code that is not a number
     * makes Integer.parseInt throw NumberFormatException.
     */
    private IGGException translateException(IGGException exception) {
        IGGException underlying = IGGException.exception(exception.getCode());
        IGGException ee;
        int errCode = Integer.parseInt(exception.getCode());
        switch (errCode) {
            case 4000:
            case 6000:
                ee = IGGException.exception("111502", "32").underlyingException(underlying);
                break;
            case 5000:
                ee = IGGException.exception("111503", "20").underlyingException(underlying);
                break;
            case 5001:
                ee = IGGException.exception("111503", "20").underlyingException(underlying);
                break;
            default:
                ee = IGGException.exception("111504", "10").underlyingException(underlying);
                break;
        }
        return ee;
    }

    /**
     * Performs a guest login for this device with bind-check parameters and reports the bind state
     * only when the returned player id matches currentSession's; in every other case the listener
     * gets "" and false.
     */
    public static void checkGuestIsBound(final IGGSDKConstant.ThirdAccountType thirdAccountType, final checkGuestIsBoundListener guestListener) {
        IGGDeviceStorage storage = new IGGDeviceStorage(IGGSDK.sharedInstance().getApplication());
        String deviceid = storage.currentDeviceUID();
        IGGLoginInfo info = new IGGLoginInfo();
        String guest = "";
        try {
            guest = new IGGDeviceGuest().getIdentifier();
        } catch (Exception e) {
            e.printStackTrace();
            // When the guest identifier cannot be read, it is derived from the stored device id
            // JSON.
            IGGSDK.IGGDeviceIdInfo info1 = IGGSDK.IGGDeviceIdInfo.fromJson(deviceid);
            guest = info1.toGuestDeviceId();
        }

        // Fall back to a UUID based device id when no guest identifier is available
        if (guest == null || guest.equals("")) {
            Log.i("loginAsGuest", "uuid as deviceid ");
            DeviceUuidStore uuidStore = new DeviceUuidStore(IGGSDK.sharedInstance().getApplication());
            IGGSDK.IGGDeviceIdInfo info1 = new IGGSDK.IGGDeviceIdInfo();
            info1.uuid = uuidStore.getUuid();
            guest = info1.toGuestDeviceId();
            // The UUID-based id is stored as the device uid and registered with IGGSDK, so later
            // runs reuse it.
            storage.setDeviceUID(info1.toJson());
            IGGSDK.sharedInstance().setDeviceRegisterId(info1);
        }

        info.setGuest(guest);
        Log.i("GuestLoginOperation", "expireTime：" + IGGAccountLogin.getExpireTime());
        long cur = System.currentTimeMillis();
        // The current time in milliseconds, as text, is sent as the request key.
        info.setKey(cur + "");
        info.setKeepTime(IGGAccountLogin.ACCESS_KEY_EXPIRED_IN);
        info.setGameId(IGGSDK.sharedInstance().getGameId());
        String bindTypeName = "";
        // Types without a case here leave the bind type name "" and set no check parameter.
        switch (thirdAccountType) {
            case GOOGLE_PLAY:
                bindTypeName = "googleplus";
                info.setCheckBindType(bindTypeName);
                break;
            case FACEBOOK:
                bindTypeName = "facebook";
                info.setCheckBindType(bindTypeName);
                break;
            case WECHAT:
                bindTypeName = "wechat";
                info.setCheckBindType(bindTypeName);
                break;
            case AMAZON:
                bindTypeName = "amazon";
                info.setCheckBindType(bindTypeName);
                break;
            case ALL_TYPE:
                bindTypeName = "all_type";
                info.setCheckAllBindType("1");
                break;
        }
        final String finalBindTypeName = bindTypeName;
        new IGGLoginService().guestLogin(info, new IGGLoginService.LoginOperationListener() {
            @Override
            public void onLoginOperationFinished(IGGException e, Map<String, Object> responseResult) {
                if (e.isOccurred()) {
                    guestListener.onCheckGuestIsBound(e, "", false);
                    return;
                }
                // A "login" value other than "1" means the guest login was refused, and it is
                // reported as not bound.
                if (!((String) responseResult.get("login")).equals("1")) {
                    guestListener.onCheckGuestIsBound(e, "", false);
                    return;
                }
                // Compares against the static currentSession, which must be non-null here.
                if (responseResult.get("IggId") != null && responseResult.get("IggId").equals(currentSession.getIGGId())) {
                    if (thirdAccountType != IGGSDKConstant.ThirdAccountType.ALL_TYPE) {
                        guestListener.onCheckGuestIsBound(e, finalBindTypeName, ((String) responseResult.get("hasbind")).equals("1"));
                    } else {
                        // For the all-types query, the state comes from the server's "bindtype"
                        // value instead of a fixed name.
                        guestListener.onCheckGuestIsBound(e, (String) responseResult.get("bindtype"), ((String) responseResult.get("hasbind")).equals("1"));
                    }
                } else {//非游客登录的session
                    guestListener.onCheckGuestIsBound(e, "", false);
                }

            }

        });
    }

//***********************************************Getter & Setter start **********************************************

    /**
     * Access accesskey Key
     *
     * @return
     */
    public synchronized String getAccesskey() {
        return accessKey;
    }

    /**
     * Each setter turns null into "" before storing, so the string getters never return null after
     * a set, and every call writes to storage immediately.
     */
    public synchronized void setAccesskey(String accesskey) {
        if (accesskey == null)
            accesskey = "";
        this.accessKey = accesskey;
        storage.writeString("accesskey", this.accessKey);
    }

    /**
     * Access the effective time of accesskey
     *
     * @return
     */
    public synchronized String getTimeToVerify() {
        return timeToVerify;
    }

    public synchronized void setTimeToVerify(String timeToVerify) {
        if (timeToVerify == null)
            timeToVerify = "";

        this.timeToVerify = timeToVerify;
        storage.writeString("timetoverify", this.timeToVerify);
    }

    public synchronized boolean isHasBind() {
        return hasBind;
    }

    public synchronized void setHasBind(boolean hasBind) {
        this.hasBind = hasBind;
        storage.writeBoolean("hasBind", this.hasBind);
    }

    /**
     * 访问 login type
     *
     * @return
     */
    public synchronized IGGSDKConstant.IGGLoginType getLoginType() {
        return loginType;
    }

    public synchronized void setLoginType(IGGSDKConstant.IGGLoginType loginType) {
        this.loginType = loginType;
        // Stores the enum constant's name, which restoreAsCurrent reads back with valueOf; a null
        // type fails here.
        storage.writeString("loginType", this.loginType.name());
    }

    /**
     * Access IGGId
     *
     * @return
     */
    public synchronized String getIGGId() {
        return iggId;
    }

    public synchronized void setIGGId(String iggId) {
        if (iggId == null)
            iggId = "";
        this.iggId = iggId;
        storage.writeString("IGGId", this.iggId);
        //update IGG_id in eventcollection
        EventCollectionContext.INSTANCE.getTracker().setIggId(iggId);
    }

    /**
     * Access the third-party platform ID
     *
     * @return
     */
    public synchronized String getThirdPlatformId() {
        return thirdPlatformId;
    }

    public synchronized void setThirdPlatformId(String thirdPlatformId) {
        if (thirdPlatformId == null)
            thirdPlatformId = "";
        this.thirdPlatformId = thirdPlatformId;
        storage.writeString("thirdPlatformId", this.thirdPlatformId);
    }

    /**
     * Access 访问第三方的 Access Key
     *
     * @return
     */
    public synchronized String getThirdPlatformAccessKey() {
        return thirdPlatformAccessKey;
    }

    public synchronized void setThirdPlatformAccessKey(String thirdPlatformAccessKey) {
        if (thirdPlatformAccessKey == null)
            thirdPlatformAccessKey = "";
        this.thirdPlatformAccessKey = thirdPlatformAccessKey;
        storage.writeString("thirdPlatformAccessKey", this.thirdPlatformAccessKey);
    }

    /**
     * Access extra parameters
     *
     * @return
     */
    public synchronized Map<String, String> getExtra() {
        // Strips the prefix, so "com.syvitia.sdk.account.session.extra.level" is returned as "level".
        // Values come back as strings whatever their stored type.
        Map<String, String> extra = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) {//getAll can get all of the key
            if (entry.getKey().startsWith(extraKeyPrefix)) {
                // Values are read with toString, so a stored null value would fail here; dumpExtra
                // checks for that case.
                extra.put(entry.getKey().substring(extraKeyPrefix.length()), entry.getValue().toString());
            }
        }
        return extra;
    }

    /**
     * Settings extra parameters
     *
     * @param extraMap
     */
    public synchronized void setExtra(Map<String, String> extraMap) {
        // Only adds or overwrites the given keys; extras already stored under other keys stay in
        // place.
        for (Map.Entry<String, String> entry : extraMap.entrySet()) {
            storage.writeString(extraKeyPrefix + entry.getKey(), entry.getValue());
        }
    }

    /**
     * Print all the information in the local
     */
    public synchronized void dumpAll() {
        Log.i(TAG, "dumpAll start");
        // Lists every key in the session storage, the fixed fields as well as the prefixed extras.
        for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) {
            Log.i(TAG, String.format("%s:%s", entry.getKey(), entry.getValue().toString()));
        }
        Log.i(TAG, "dumpAll end");
    }

    /**
     * Print all the extra parameters
     */
    public synchronized void dumpExtra() {
        Log.i(TAG, "dumpExtra start");
        for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) {//getAll can get all of the key
            if (entry.getKey().startsWith(extraKeyPrefix)) {
                String key = entry.getKey().substring(extraKeyPrefix.length());
                if(entry.getValue()!=null){
                    Log.i(TAG, String.format("%s:%s", key, entry.getValue().toString()));
                }else{
                    Log.e(TAG, String.format("%s:null", key));
                }
            }
        }
        Log.i(TAG, "dumpExtra end");
    }

    /**
     * Export local data to the log, as a check location error
     */
    public synchronized void dumpToLogCat() {
        Log.i(TAG, "Session loginType: " + loginType);
        Log.i(TAG, "Session IGG Id: " + iggId);
        // A non-empty key is printed as "******", an empty one as "".
        Log.i(TAG, "Session accessKey: " + (TextUtils.isEmpty(accessKey) ? "" : "******"));
        Log.i(TAG, "Session accessKey timeToVerify: " + timeToVerify);
        Log.i(TAG, "Session bind state: " + hasBind);
        Log.i(TAG, "Session thirdPlatformId: " + thirdPlatformId);
        Log.i(TAG, "Session thirdPlatformAccessKey: " + (TextUtils.isEmpty(thirdPlatformAccessKey) ? "" : "******"));

        // Extras are printed after the fixed fields, with their prefix removed.
        dumpExtra();
    }
}
