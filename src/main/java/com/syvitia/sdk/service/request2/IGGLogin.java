package com.syvitia.sdk.service.request2;

import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.IGGServiceURLBuilderManager;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the base class that provides igg account login functions with third party accounts.
 *
 */
public class IGGLogin {

    private static final String TAG = "IGGLogin";

    /**
     * Listener for the result of checking a third party account's bind state.
     */
    public interface IGGCheckAccountBindStateListener {
        /**
         * isLinked is true exactly when the server returns a non-zero iggid. In this class
         * registerWithUsername is always passed as false.
         */
        void onComplete(IGGException iggException, String iggID, boolean isLinked, boolean registerWithUsername);
    }

    /**
     * Listener for user binding a third party account result.
     */
    public interface IGGBindThirdPartyAccountListener {
        /**
         * iggID is "0" on success, the already-bound IGG ID when the server answers 12204, and ""
         * in every other case.
         */
        void onComplete(IGGException iggException, String iggID);
    }

    /** The error code mapping of third party account login. */
    public static final Map<String, String> THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP = new HashMap<String, String>();

    /** The error code mapping of bound third party account. */
    public static final Map<String, String> BIND_THIRDPARTY_ACCOUNT_CODE_MAP = new HashMap<String, String>();

    /** The error code mapping of third party account for checking account bind state. */
    public static final Map<String, String> CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP = new HashMap<String, String>();

    /** The error code mapping of creating third party account and login. */
    public static final Map<String, String> CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP = new HashMap<String, String>();

    static {
        /*
         * login third party accounts error from /access_token/platform
         * 3000 6000 4000
         * 112102  112103  112102
         */
        THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP.put("3000", "112102");
        // 3000 and 4000 map to the same SDK code here. createException() uses the default key for
        // any service code missing from a map.
        THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP.put("4000", "112102");
        THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP.put("6000", "112103");

        /*
         * bind third party accounts error from /binding/platform
         * 3000 6000 4000
         * 112207  112208  112302
         */
        BIND_THIRDPARTY_ACCOUNT_CODE_MAP.put("3000", "112207");
        // Unlike the other three maps, this one gives 4000 its own code instead of sharing 3000's.
        BIND_THIRDPARTY_ACCOUNT_CODE_MAP.put("4000", "112302");
        BIND_THIRDPARTY_ACCOUNT_CODE_MAP.put("6000", "112208");

        /*
         * create user with third party accounts error from /member/platform
         * 3000 6000 4000
         * 111202  111203  111202
         */
        CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP.put("3000", "111202");
        CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP.put("4000", "111202");
        CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP.put("6000", "111203");

        /*
         * check bind state of third party accounts error from /binding/platform
         * 3000 6000 4000
         * 110502  110503  110502
         */
        CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP.put("3000", "110502");
        CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP.put("4000", "110502");
        CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP.put("6000", "110503");
    }

    /**
     * <p>
     * Just login with 3rd party account via callback way. <br>
     * This is a asynchronous network request.<br>
     * </p>
     * 
     * <pre>
     * {@code
     * // Convenient for calling the access_token/platform
     * iggLogin.loginWithThirdPartyAccount(iggThirdPartyAuthorizationProfile, new IGGLoginListener() {
     * 
     *     public void onLoginFinished(IGGException e, IGGAccountSession iggAccountSession) {
     *         // process error code -- e
     *     }
     * });
     * }
     * </pre>
     *
     * @param iggThirdPartyAuthorizationProfile
     *            A handle iggThirdPartyAuthorizationProfile bean
     * @param l
     *            A IGGAccountLogin callback of the onLoginFinished
     */
    public void loginWithThirdPartyAccount(final IGGThirdPartyAuthorizationProfile iggThirdPartyAuthorizationProfile,
                                           final IGGLoginListener l) {
        HashMap<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("type", iggThirdPartyAuthorizationProfile.getPlatform());
        // The token sent is the profile's toString(), so the request body depends on that method's
        // format.
        parametersMap.put("platform_token", iggThirdPartyAuthorizationProfile.toString());

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(),
                        IGGRuleType.UMS, "/client/access_token/platform"))
                .heads(null)
                .parameters(parametersMap)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new ResponseHandler() {
                    // ResponseHandler has already turned a service code of "0" into
                    // noneException(), so isOccurred() below is false on success.
                    public void handleResponse(IGGException iggException, String rawResponse) {
                        // The response carries the access token, so its body is not logged
                        Log.i(TAG, "(access_token/platform)response received");
                        // The request has already been sent. With no listener the result is
                        // dropped, and IGGAccountSession.currentSession is not updated either.
                        if (l == null) {
                            Log.w(TAG, "unset IGGLoginListener!");
                            return;
                        }

                        // Transport or service failures go through createException(). Codes with
                        // no mapping fall back to "112101".
                        if (iggException.isOccurred()) {
                            l.onLoginFinished(createException(iggException, THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP,
                                    "112101"), null);
                        } else {
                            JSONObject responseJSON;
                            try {
                                responseJSON = new JSONObject(rawResponse);
                                JSONObject errJsonObj = responseJSON.getJSONObject("error");
                                // getJSONObject()/getInt() throw when "error" or "code" is
                                // missing, so a malformed body is reported as 112105.
                                int code = errJsonObj.getInt("code");
                                if (0 == code) {
                                    // The shared session is set before the callback, so the
                                    // listener already sees it as current.
                                    IGGAccountSession.currentSession = parseSession(responseJSON);
                                    l.onLoginFinished(IGGException.noneException(), IGGAccountSession.currentSession);
                                } else {
                                    // A non-zero server code is kept as the underlying exception,
                                    // so callers can still read the raw value.
                                    l.onLoginFinished(IGGException.exception("112104", "20")
                                            .underlyingException(IGGException.exception("" + code)), null);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                l.onLoginFinished(IGGException.exception("112105", "10")
                                        .underlyingException(IGGException.exception("5001")), null);
                            }
                        }
                    }
                });
        // Sends the request signed with the SDK's game ID and secret key. The outcome arrives only
        // through the handler above.
        new IGGServiceCall(IGGSDK.sharedInstance().getApplication(), IGGSDK.sharedInstance().getGameId(),
                IGGSDK.sharedInstance().getSecretKey()).call(builder.build(), null);
    }

    /**
     * <p>
     * Bind IGGID with 3rd party account via callback way. <br>
     * This is a asynchronous network request.<br>
     * </p>
     * 
     * <pre>
     * {@code
     * // Convenient for calling the binding/platform
     * iggLogin.bindToThirdPartyAccount(accessKey, iggThirdPartyAuthorizationProfile, new IGGBindThirdPartyAccountListener() {
     * 
     *     public void onComplete(IGGException e, String boundIggID) {
     *         if (!e.isOccurred()) {
     *             // bound
     *         } else {
     *             // process error code -- e, boundIggID is set when the server reports code 12204
     *         }
     *     }
     * });
     * }
     * </pre>
     * 
     * @param accessKey
     *            The access Token for binding with 3rd party account
     * @param iggThirdPartyAuthorizationProfile
     *            A handle iggThirdPartyAuthorizationProfile bean
     * @param listener
     *            the IGGBindThirdPartyAccountListener callback of the onComplete
     */
    public void bindToThirdPartyAccount(final String accessKey, final IGGThirdPartyAuthorizationProfile iggThirdPartyAuthorizationProfile,
                                        final IGGBindThirdPartyAccountListener listener) {
        HashMap<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("access_token", accessKey);
        parametersMap.put("platform_token", iggThirdPartyAuthorizationProfile.toString());
        parametersMap.put("type", iggThirdPartyAuthorizationProfile.getPlatform());

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(),
                        IGGRuleType.UMS, "/client/binding/platform"))
                .heads(null)
                .parameters(parametersMap)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new ResponseHandler() {
                    public void handleResponse(IGGException iggException, String rawResponse) {
                        Log.i(TAG, "(binding/platform)rawResponse:" + rawResponse);
                        if (listener == null) {
                            Log.w(TAG, "unset BindResultListener!");
                            return;
                        }

                        if (iggException.isOccurred()) {
                            listener.onComplete(createException(iggException, BIND_THIRDPARTY_ACCOUNT_CODE_MAP,
                                    "112206"), "");
                        } else {
                            JSONObject responseJSON;
                            try {
                                responseJSON = new JSONObject(rawResponse);
                                JSONObject errJsonObj = responseJSON.getJSONObject("error");
                                int code = errJsonObj.getInt("code");
                                if (0 == code) {
                                    // Success reports "0" instead of an IGG ID.
                                    listener.onComplete(IGGException.noneException(), "0");
                                } else if (code == 12204) {
                                    // Only code 12204 reads data.bound_iggid. If that field or
                                    // "data" is missing, the JSONException branch reports 112210
                                    // instead.
                                    JSONObject dataObj = responseJSON.getJSONObject("data");
                                    String boundIggID = dataObj.getString("bound_iggid");
                                    listener.onComplete(IGGException.exception("112211", "20")
                                            .underlyingException(IGGException.exception("" + code)), boundIggID);
                                } else if (code == 12205) {
                                    listener.onComplete(IGGException.exception("112212", "20")
                                            .underlyingException(IGGException.exception("" + code)), "");

                                } else {
                                    listener.onComplete(
                                            IGGException.exception("112209", "20")
                                                    .underlyingException(IGGException.exception("" + code)), "");
                                }
                            } catch (JSONException e) {
                                listener.onComplete(IGGException.exception("112210", "10")
                                        .underlyingException(IGGException.exception("5001")), "");
                            }
                        }
                    }
                });
        new IGGServiceCall(IGGSDK.sharedInstance().getApplication(), IGGSDK.sharedInstance().getGameId(),
                IGGSDK.sharedInstance().getSecretKey()).call(builder.build(), null);
    }

    /**
     * Create exception to convert error {@link IGGException } data from the request service.
     * 
     * @param serviceException
     *            request service error IGGException
     * @param errorCode
     *            mapping from service error code to IGG SDK error code
     * @param defaultErrorKey
     *            error code used when the mapping has no entry
     * @return Common IGGException
     */
    public static IGGException createException(IGGException serviceException, Map<String, String> errorCode, String defaultErrorKey) {

        // Looks up the service code as a string. A code absent from the map, including null, falls
        // back to defaultErrorKey.
        String errorKey = errorCode.get(serviceException.getCode());

        if (null == errorKey) {
            errorKey = defaultErrorKey;
        }

        IGGException iggException;
        // Integer.parseInt throws NumberFormatException for a null or non-numeric code, so callers
        // must pass an exception whose code is an integer string.
        int code = Integer.parseInt(serviceException.getCode());
        // The mapped key is used only for 3000/4000 (level "32") and 6000 (level "20"). Every
        // other code uses defaultErrorKey with "10". With the login map, "6000" gives 112103/"20"
        // and "5000" gives 112101/"10".
        switch (code) {
            case 3000:
            case 4000:
                iggException = IGGException.exception(errorKey, "32").underlyingException(serviceException);
                break;
            case 6000:
                iggException = IGGException.exception(errorKey, "20").underlyingException(serviceException);
                break;
            default:
                iggException = IGGException.exception(defaultErrorKey, "10").underlyingException(serviceException);
                break;
        }
        return iggException;
    }

    /**
     * <p>
     * Check whether a 3rd party account has been bound, via callback way. <br>
     * This is a asynchronous network request.<br>
     * </p>
     *
     * @param iggThirdPartyAuthorizationProfile
     *            A handle iggThirdPartyAuthorizationProfile bean
     * @param listener
     *            the IGGCheckAccountBindStateListener callback of the onComplete
     */
    public void checkThirdPartyAccountHasBind(final IGGThirdPartyAuthorizationProfile iggThirdPartyAuthorizationProfile,
                                              final IGGCheckAccountBindStateListener listener) {
        HashMap<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("type", iggThirdPartyAuthorizationProfile.getPlatform());
        parametersMap.put("platform_token", iggThirdPartyAuthorizationProfile.toString());

        // Uses GET on the same path that bindToThirdPartyAccount() POSTs to. The request method
        // alone separates checking from binding.
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(),
                        IGGRuleType.UMS, "/client/binding/platform"))
                .heads(null)
                .parameters(parametersMap)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new ResponseHandler() {
                    public void handleResponse(IGGException iggException, String rawResponse) {
                        Log.i(TAG, "(binding/platform)rawResponse:" + rawResponse);
                        if (listener == null) {
                            Log.w(TAG, "unset IGGCheckAccountBindStateListener!");
                            return;
                        }

                        if (iggException.isOccurred()) {
                            listener.onComplete(createException(iggException, CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP,
                                    "110501"), null, false, false);
                        } else {
                            JSONObject responseJSON;
                            try {
                                responseJSON = new JSONObject(rawResponse);
                                JSONObject errJsonObj = responseJSON.getJSONObject("error");
                                int code = errJsonObj.getInt("code");
                                if (0 == code) {
                                    // getLong throws a JSONException for a missing "data" or
                                    // "iggid", which is reported as 110505. An iggid of 0 gives
                                    // ("0", false), and 12345 gives ("12345", true).
                                    long iggId = responseJSON.getJSONObject("data").getLong("iggid");
                                    // An IGG ID of 0 means the account is not bound
                                    listener.onComplete(IGGException.noneException(), "" + iggId, iggId != 0L, false);
                                } else {
                                    listener.onComplete(IGGException.exception("110504", "20")
                                            .underlyingException(IGGException.exception("" + code)), null, false, false);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                listener.onComplete(IGGException.exception("110505", "10")
                                        .underlyingException(IGGException.exception("5001")), null, false, false);
                            }
                        }
                    }
                });
        new IGGServiceCall(IGGSDK.sharedInstance().getApplication(), IGGSDK.sharedInstance().getGameId(),
                IGGSDK.sharedInstance().getSecretKey()).call(builder.build(), null);
    }

    /**
     * <p>
     * Create account and login with third party account via callback way.<br>
     * This is a asynchronous network request.<br>
     * </p>
     * 
     * <pre>
     * {@code
     * // Convenient for calling the member/platform
     * iggLogin.createAndLoginWithThirdPartyAuthorization(iggThirdPartyAuthorizationProfile, new IGGLoginListener() {
     * 
     *     public void onLoginFinished(IGGException e, IGGAccountSession iggAccountSession) {
     *         // process error code -- e
     *     }
     * });
     * }
     * </pre>
     * 
     * @param iggThirdPartyAuthorizationProfile
     *            A handle iggThirdPartyAuthorizationProfile bean
     * @param l
     *            A IGGAccountLogin callback of the onLoginFinished
     */
    public void createAndLoginWithThirdPartyAuthorization(
            final IGGThirdPartyAuthorizationProfile iggThirdPartyAuthorizationProfile,
            final IGGLoginListener l) {
        HashMap<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("type", iggThirdPartyAuthorizationProfile.getPlatform());
        parametersMap.put("platform_token", iggThirdPartyAuthorizationProfile.toString());

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(),
                        IGGRuleType.UMS, "/client/member/platform"))
                .heads(null)
                .parameters(parametersMap)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new ResponseHandler() {
                    public void handleResponse(IGGException iggException, String rawResponse) {
                        // The response carries the access token, so its body is not logged
                        Log.i(TAG, "(member/platform)response received");
                        if (l == null) {
                            Log.w(TAG, "unset IGGLoginListener!");
                            return;
                        }

                        if (iggException.isOccurred()) {
                            l.onLoginFinished(createException(iggException, CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP,
                                    "111201"), null);
                        } else {
                            JSONObject responseJSON;
                            try {
                                responseJSON = new JSONObject(rawResponse);
                                JSONObject errJsonObj = responseJSON.getJSONObject("error");
                                int code = errJsonObj.getInt("code");
                                if (0 == code) {
                                    // As with login, the shared session is replaced before the
                                    // listener runs.
                                    IGGAccountSession.currentSession = parseSession(responseJSON);
                                    l.onLoginFinished(IGGException.noneException(), IGGAccountSession.currentSession);
                                } else {
                                    l.onLoginFinished(
                                            IGGException.exception("111204", "20")
                                                    .underlyingException(IGGException.exception("" + code)), null);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                l.onLoginFinished(IGGException.exception("111205", "10")
                                        .underlyingException(IGGException.exception("5001")), null);
                            }
                        }
                    }
                });
        new IGGServiceCall(IGGSDK.sharedInstance().getApplication(), IGGSDK.sharedInstance().getGameId(),
                IGGSDK.sharedInstance().getSecretKey()).call(builder.build(), null);
    }

    /**
     * Parse the session parameters in JSONObject.
     * 
     * @param response JSONObject response from the service.
     * @return IGGSDK account object parsed from the JSON Object response.
     * @throws JSONException
     */
    final IGGAccountSession parseSession(JSONObject response) throws JSONException {
        // Requires data.iggid, data.access_token, token_info.type and token_info.key. A missing
        // field throws JSONException, which the callers report with underlying code 5001.
        JSONObject rspData = response.getJSONObject("data");
        String account_id = rspData.getString("iggid");
        String access_key = rspData.getString("access_token");
        JSONObject tokenInfo = rspData.getJSONObject("token_info");
        String type = tokenInfo.getString("type");
        // Used when token_info has no "lifecycle" or it is JSON null.
        long lifecycle = IGGAccountLogin.ACCESS_KEY_EXPIRED_IN;
        if(!tokenInfo.isNull("lifecycle")){
            lifecycle = tokenInfo.getLong("lifecycle");
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // lifecycle is in seconds, so it is multiplied to milliseconds. A lifecycle of 3600 gives
        // now + 3,600,000 ms. The time is formatted in the device's default time zone, and
        // Locale.US keeps the digits ASCII.
        String expireTime = formatter.format(System.currentTimeMillis() + lifecycle * 1000L);
        String username = tokenInfo.getString("key");
        return IGGAccountSession.quickCreate(IGGSDKConstant.getInstanceFromTypeName(type), account_id, access_key, true, expireTime, null, username);
    }

    /**
     * An inner class, so each handler can call parseSession() and createException() on the
     * enclosing IGGLogin.
     */
    abstract class ResponseHandler implements IGGServiceRequest.IGGServiceRequestFinishListener {

        @Override
        public void onFinished(IGGException e, String rawResponse) {

            // "0".equals() also handles a null code without throwing. Any other code, null
            // included, reaches the handler unchanged.
            if ("0".equals(e.getCode())) {
                handleResponse(IGGException.noneException(), rawResponse);
            } else {
                handleResponse(e, rawResponse);
            }

        }

        abstract void handleResponse(IGGException e, String rawResponse);

    }
}
