/*
 * Sends push-related device and user data to a remote service through a legacy request client and
 * reports each outcome to a single-method listener. Each public method builds a map of string form
 * fields, resolves an endpoint path with IGGURLHelper, and issues a POST or GET through the one
 * serviceClient set in the constructor. Four calls share DeviceRequestCallback: register, status
 * update, unregister and user update. It sorts a failed request into session, server or general
 * failure, and each caller maps those three cases to its own error codes. Loading message types
 * and marking a message instead parse the JSON body themselves, checking errCode and then
 * result.return.success.
 */
package com.syvitia.sdk.push.service;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IGG mobile device service.
 *
 * @deprecated
 */
@Deprecated
public class IGGMobileDeviceService {
    protected static final String TAG = "MobileDeviceService";

    /**
     * Set only in the constructor, so every request from this instance goes through the same
     * client, and every result comes back through its listener callbacks.
     */
    private ILegacyServiceClient serviceClient;

    public IGGMobileDeviceService() {
        serviceClient = Factory.serviceFactory().createService();
    }


    /**
     * Register device to IGG server.
     *
     * @param context    The context.
     * @param gid        The game ID.
     * @param deviceType device type.
     * @param registerId device registration id.
     * @param oldToken   Old device token.
     * @param iggId      IGG ID.
     * @param adId       Device AD ID.
     * @param listener   Registration register listener.
     */
    public void registerDevice(@NotNull Context context, String gid, String deviceType,
                               String registerId, String oldToken, String iggId, String adId,
                               final DeviceRegistrationListener listener) {
        // Every value goes out as a string. iggId is sent twice, under both iggid and nickname.
        HashMap<String, String> params = new HashMap<>();
        params.put("d_type", deviceType);
        params.put("iggid", iggId);
        LogUtils.d(TAG, "g_id value: " + gid);
        params.put("g_id", gid);
        LogUtils.d(TAG, "d_regid value: " + registerId);
        params.put("d_regid", registerId);

        LogUtils.d(TAG, "d_old_regid value: " + oldToken);
        // TextUtils.isEmpty is true for both null and "", so when there is no old token the
        // d_old_regid field is left out entirely rather than sent blank.
        if (!TextUtils.isEmpty(oldToken)) {
            params.put("d_old_regid", oldToken);
        }

        LogUtils.d(TAG, "tz_timezone value: " + DeviceUtil.getTimeZoneOffset());
        // Appending "" turns the offset into a string for the form map.
        params.put("tz_timezone", DeviceUtil.getTimeZoneOffset() + "");

        // Locale.US keeps the upper-casing independent of the device locale. Under a Turkish
        // locale, "i" would otherwise become a dotted capital I.
        LogUtils.d(TAG, "d_country value: " + DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
        params.put("d_country", DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));

        LogUtils.d(TAG, "d_language: " + DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
        params.put("d_language", DeviceUtil.getLanguage(context).toUpperCase(Locale.US));

        LogUtils.d(TAG, "IGGID value: " + iggId);
        params.put("nickname", iggId);

        LogUtils.d(TAG, "d_adid value:" + adId);
        params.put("d_adid", adId);

        LogUtils.d(TAG, "d_serial_id: " + DeviceUtil.getDeviceSerial());
        params.put("d_serial_id", DeviceUtil.getDeviceSerial());

        LogUtils.d(TAG, "d_model: " + Build.MODEL);
        params.put("d_model", Build.MODEL);

        LogUtils.d(TAG, "d_manufacturer: " + Build.MANUFACTURER);
        params.put("d_manufacturer", Build.MANUFACTURER);

        LogUtils.d(TAG, "d_os_version: " + Build.VERSION.RELEASE);
        params.put("d_os_version", Build.VERSION.RELEASE);

        // If getSystemService returns no TelephonyManager, both calls below throw inside their try
        // blocks. The operator code and name are then sent as empty strings instead of aborting
        // registration.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperatorCode = "";
        try {
            simOperatorCode = telephonyManager.getSimOperator();
        } catch (Exception e) {
            LogUtils.e("", "", e);
        }

        LogUtils.d(TAG, "d_operator_code: " + simOperatorCode);
        params.put("d_operator_code", simOperatorCode);
        String cellularOperatorName = "";
        try {
            cellularOperatorName = telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            LogUtils.e("", "", e);
        }

        LogUtils.d(TAG, "d_operator_name: " + cellularOperatorName);
        params.put("d_operator_name", cellularOperatorName);

        // The flag is inverted: d_push_disabled is "0" when notifications are enabled and "1" when
        // they are not.
        if (DeviceUtil.isNotificationEnabled(context)) {
            params.put("d_push_disabled", "0");
        } else {
            params.put("d_push_disabled", "1");
        }

        String apiLocation = IGGURLHelper.getDeviceRegisterAPI("/api/register_device.php");
        // The listener gets one call from whichever DeviceRequestCallback hook fires. For example,
        // a client error with code 5001 routes to onServerError, which reports 211003 wrapping the
        // original error. Success reports noneException.
        serviceClient.postRequest(apiLocation, params, new IGGDefaultRequestHeaders(), new DeviceRequestCallback() {
            @Override
            protected void onSessionError(IGGException err) {
                listener.onDeviceRegistrationFinished(IGGException.exception("211002", "32")
                        .underlyingException(err));
            }

            @Override
            protected void onRequestFailed(IGGException err) {
                listener.onDeviceRegistrationFinished(IGGException.exception("211001", "10")
                        .underlyingException(err));
            }

            @Override
            protected void onServerError(IGGException err) {
                listener.onDeviceRegistrationFinished(IGGException.exception("211003", "20")
                        .underlyingException(err));
            }

            @Override
            protected void onSuccess() {
                listener.onDeviceRegistrationFinished(IGGException.noneException());
            }
        });
    }


    /**
     * Register device to IGG server, using the current context and game ID.
     */
    public void registerDevice(String deviceType, String registerID, String oldToken, String iggId, String adId,
                               final DeviceRegistrationListener listener) {
        // The context comes from ModulesManager and the game ID from the shared configuration, so
        // both must be set up before this overload is called.
        registerDevice(ModulesManager.getContext(), IGGConfigurationManager.sharedInstance().configuration().getGameId(),
                deviceType, registerID, oldToken, iggId, adId, listener);
    }


    /**
     * Loads the message types configured for the game.
     */
    public void loadMessageTypes(final MessageTypesListener listener) {
        // Sent as a GET carrying only the game ID. The reply passes three checks, each with its
        // own error code, before the type IDs are handed over.
        HashMap<String, String> params = new HashMap<>();
        params.put("g_id", IGGConfigurationManager.sharedInstance().configuration().getGameId());
        String apiLocation = IGGURLHelper.getDeviceRegisterAPI("api/get_msg_type.php");
        serviceClient.getRequest(apiLocation, params, new IGGDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(IGGException err, Integer code, String response) {
                        // The err and code arguments are not consulted; the outcome is judged from
                        // the body alone. A null body, or one shorter than 32 characters, makes
                        // length or substring throw. That lands in the catch below, which reports
                        // 210902 with detail 301.
                        try {
                            // Strip the 32-character trailer before parsing the JSON
                            int jsonEndIndex = response.length() - 32;
                            // For a 100-character body, jsonEndIndex is 68 and characters 0 to 67
                            // are parsed.
                            String jsonStr = response.substring(0, jsonEndIndex);
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            String errCode = jsonObject.getString("errCode");
                            // Any errCode other than "0" becomes the detail of a 210901 error,
                            // converted to an int by parseIntSafety.
                            if (errCode == null || !errCode.equals("0")) {
                                listener.onMessageTypesLoadFinished(IGGExceptionUtils.instantiatedIGGException("210901", "10",
                                        com.syvitia.util.safelang.Integer.parseIntSafety(errCode)), null);
                                return;
                            }

                            JSONObject result = jsonObject.getJSONObject("result");
                            JSONObject returnObject = result.getJSONObject("return");
                            String success = returnObject.getString("success");
                            // A body that parses with errCode "0" can still fail here if
                            // return.success is anything but "1". That case reports 210903 with
                            // detail 101.
                            if (success == null || !success.equals("1")) {
                                listener.onMessageTypesLoadFinished(IGGExceptionUtils.instantiatedIGGException("210903", "10", 101),
                                        null);
                                return;
                            }

                            JSONArray types = returnObject.getJSONArray("types");
                            // An empty types array counts as a failure (210902 with detail 102),
                            // so a successful call always delivers at least one ID.
                            if (types == null || types.length() == 0) {
                                listener.onMessageTypesLoadFinished(IGGExceptionUtils.instantiatedIGGException("210902", "20", 102),
                                        null);
                                return;
                            }

                            final int typeCount = types.length();
                            String[] typesArray = new String[typeCount];
                            for (int i = 0; i < typeCount; i++) {
                                // JSONArray.getString coerces non-string entries, so numeric type
                                // IDs arrive as their decimal text.
                                typesArray[i] = types.getString(i);
                            }
                            listener.onMessageTypesLoadFinished(IGGException.noneException(), typesArray);
                        } catch (Exception e) {
                            // Any parse failure ends here and still gives the listener exactly one
                            // call, with null types. This includes a missing key, since org.json
                            // getters throw rather than return null.
                            LogUtils.e(TAG, "loadMessageTypes", e);
                            listener.onMessageTypesLoadFinished(IGGExceptionUtils.instantiatedIGGException("210902", "20", 301),
                                    null);
                        }
                    }
                });
    }


    /**
     * Reports a new token and a status for a device the server already knows, identified by its
     * current registration ID. Context and game ID are taken from shared state rather than
     * parameters. Failures map through DeviceRequestCallback to 210702 (session), 210701 (general)
     * or 210703 (server).
     */
    public void updateDeviceStatus(MobileDevice device, String newToken, String mobileDeviceStatus,
                                   final DeviceRegistrationListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d_regid", device.getRegistrationId());
        params.put("g_id", IGGConfigurationManager.sharedInstance().configuration().getGameId());
        params.put("tz_timezone", DeviceUtil.getTimeZoneOffset() + "");
        params.put("d_country", DeviceUtil.getCountryCode(ModulesManager.getContext()).toUpperCase(Locale.US));
        params.put("d_language", DeviceUtil.getLanguage(ModulesManager.getContext()).toUpperCase(Locale.US));
        params.put("new_regid", newToken);
        params.put("d_status", mobileDeviceStatus);
        // The mute window fields are always sent as empty strings from this method.
        params.put("d_mute_start", "");
        params.put("d_mute_end", "");

        String apiLocation = IGGURLHelper.getDeviceRegisterAPI("api/set_device.php");
        serviceClient.postRequest(apiLocation, params, new IGGDefaultRequestHeaders(), new DeviceRequestCallback() {
            @Override
            protected void onSessionError(IGGException err) {
                listener.onDeviceRegistrationFinished(IGGException.exception("210702", "32")
                        .underlyingException(err));
            }

            @Override
            protected void onRequestFailed(IGGException err) {
                listener.onDeviceRegistrationFinished(IGGException.exception("210701", "10")
                        .underlyingException(err));
            }

            @Override
            protected void onServerError(IGGException err) {
                listener.onDeviceRegistrationFinished(IGGException.exception("210703", "20")
                        .underlyingException(err));
            }

            @Override
            protected void onSuccess() {
                listener.onDeviceRegistrationFinished(IGGException.noneException());
            }
        });
    }


    /**
     * Unregister device from IGG server.
     *
     * @param registerId registration Id
     * @param listener   listener
     */
    public void unregisterDevice(String registerId, final DeviceUnregistrationListener listener) {
        // The IGG ID is read from the current session at call time, so a session must exist before
        // unregistering. registerDevice, by contrast, takes the ID as a parameter.
        HashMap<String, String> params = new HashMap<>();
        params.put("g_id", IGGConfigurationManager.sharedInstance().configuration().getGameId());
        params.put("d_regid", registerId);
        params.put("iggid", IGGSessionManager.sharedInstance().currentSession().getIGGId());

        String apiLocation = IGGURLHelper.getDeviceRegisterAPI("/api/unregister_device.php");
        serviceClient.postRequest(apiLocation, params, new IGGDefaultRequestHeaders(), new DeviceRequestCallback() {
            @Override
            protected void onSessionError(IGGException err) {
                listener.onDeviceUnregistrationFinished(IGGException.exception("211102", "32")
                        .underlyingException(err));
            }

            @Override
            protected void onRequestFailed(IGGException err) {
                listener.onDeviceUnregistrationFinished(IGGException.exception("211101", "10")
                        .underlyingException(err));
            }

            @Override
            protected void onServerError(IGGException err) {
                listener.onDeviceUnregistrationFinished(IGGException.exception("211103", "20")
                        .underlyingException(err));
            }

            @Override
            protected void onSuccess() {
                listener.onDeviceUnregistrationFinished(IGGException.noneException());
            }
        });
    }

    /**
     * Update user message type
     *
     * @param mt_ids   MT Id
     * @param listener Update user listener
     */
    public void updateUser(String mt_ids, final UpdateUserListener listener) {
        // Both iggid and nickname carry the current session's IGG ID, mirroring registerDevice.
        HashMap<String, String> params = new HashMap<>();
        params.put("iggid", IGGSessionManager.sharedInstance().currentSession().getIGGId());
        params.put("g_id", IGGConfigurationManager.sharedInstance().configuration().getGameId().toString());
        params.put("nickname", IGGSessionManager.sharedInstance().currentSession().getIGGId());
        // The login time is the current wall-clock time in milliseconds since the epoch, sent as
        // decimal text.
        params.put("last_login_time", Long.toString(System.currentTimeMillis()));
        params.put("mt_ids", mt_ids);

        String apiLocation = IGGURLHelper.getDeviceRegisterAPI("api/set_user.php");
        // Session, general and server failures map to 210803, 210801 and 210804 respectively, each
        // wrapping the client's error.
        serviceClient.postRequest(apiLocation, params, new IGGDefaultRequestHeaders(), new DeviceRequestCallback() {
            @Override
            protected void onSessionError(IGGException err) {
                listener.onUpdateUserListenerFinished(IGGException.exception("210803", "32")
                        .underlyingException(err));
            }

            @Override
            protected void onRequestFailed(IGGException err) {
                listener.onUpdateUserListenerFinished(IGGException.exception("210801", "10")
                        .underlyingException(err));
            }

            @Override
            protected void onServerError(IGGException err) {
                listener.onUpdateUserListenerFinished(IGGException.exception("210804", "20")
                        .underlyingException(err));
            }

            @Override
            protected void onSuccess() {
                listener.onUpdateUserListenerFinished(IGGException.noneException());
            }
        });

    }


    /**
     * marks message as opened
     *
     * @param qId      Message ID
     * @param qStatus  Status of message
     * @param listener Message marking Listener
     */
    public void markMessage(String qId, String qStatus, final MessageMarkingListener listener) {
        // Only qid and q_status are sent; no game ID or session data is added to this request.
        LogUtils.d(TAG, String.format("Mark state of message %s with %s", qId, qStatus));

        HashMap<String, String> params = new HashMap<>();
        params.put("qid", qId);
        params.put("q_status", qStatus);

        String apiLocation = IGGURLHelper.getDeviceRegisterAPI("/api/set_msg_opened.php");
        serviceClient.postRequest(apiLocation, params, new IGGDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(IGGException err, Integer code, String response) {

                        // As in loadMessageTypes, only the body decides the outcome. Here, though,
                        // the whole body is parsed as JSON with no trailer removed.
                        try {
                            LogUtils.d(TAG, "responseString: " + response);
                            JSONObject jsonObject = new JSONObject(response);
                            String errCode = jsonObject.getString("errCode");
                            // TextUtils.equals tolerates a null errCode, sending it to the else
                            // branch instead of throwing.
                            if (TextUtils.equals("0", errCode)) {
                                JSONObject result = jsonObject.getJSONObject("result");
                                JSONObject returnObject = result.getJSONObject("return");
                                String success = returnObject.getString("success");
                                if (success.equals("1")) {
                                    listener.onMessageMarkingFinished(IGGException.noneException());
                                } else {
                                    listener.onMessageMarkingFinished(IGGExceptionUtils.instantiatedIGGException("211203", "10", 101));
                                }

                            } else {
                                // A nonzero errCode yields 211201, with the server's code
                                // converted by parseIntSafety as the detail.
                                listener.onMessageMarkingFinished(IGGExceptionUtils.instantiatedIGGException("211201", "10",
                                        com.syvitia.util.safelang.Integer.parseIntSafety(errCode)));
                            }

                        } catch (Exception e) {
                            LogUtils.e("", "", e);
                            // Unparseable JSON or a missing key ends here as 211202 with detail
                            // 301, so the listener is still called once.
                            listener.onMessageMarkingFinished(IGGExceptionUtils.instantiatedIGGException("211202", "20", 301));
                        }
                    }
                });
    }

    /**
     * A callback that will be executed when a server request is finished.
     */
    abstract class DeviceRequestCallback implements ILegacyServiceClient.GeneralRequestListener {
        /**
         * Exactly one of the four hooks runs per completed request. onSuccess runs when err
         * reports nothing; otherwise one of these three is chosen by err's integer code.
         */
        protected abstract void onSessionError(IGGException err);

        protected abstract void onRequestFailed(IGGException err);

        protected abstract void onServerError(IGGException err);

        @Override
        public void onGeneralRequestFinished(IGGException err, Integer code, String response) {
            // Success is signalled by err.isOccurred() being false, not by a null err; err itself
            // is dereferenced unconditionally.
            if (err.isOccurred()) {

                int igggStatusCode = err.getCodeInteger();
                // 4000 and 6000 count as session errors and 5000 and 5001 as server errors. Every
                // other code, including unrecognised ones, falls through to onRequestFailed.
                switch (igggStatusCode) {
                    case 4000:
                    case 6000:
                        onSessionError(err);
                        break;

                    case 5000:
                    case 5001:
                        onServerError(err);
                        break;

                    default:
                        onRequestFailed(err);
                        break;
                }
            } else {
                onSuccess();
            }
        }

        protected abstract void onSuccess();
    }


    /**
     * device registration Listener
     */
    public interface DeviceRegistrationListener {
        /**
         * Shared by registerDevice and updateDeviceStatus. It is called once per request, with
         * noneException on success or a wrapped error code otherwise.
         */
        void onDeviceRegistrationFinished(IGGException err);
    }

    /**
     * device unregistration Listener
     */
    public interface DeviceUnregistrationListener {
        /**
         * Called once per unregister request with noneException, or with 211101, 211102 or 211103
         * wrapping the client's error.
         */
        void onDeviceUnregistrationFinished(IGGException err);
    }

    /**
     * Message Listener
     */
    public interface MessageTypesListener {
        /**
         * messageTypeIds is non-null and non-empty only when err is noneException; every failure
         * path passes null.
         */
        void onMessageTypesLoadFinished(IGGException err, String[] messageTypeIds);
    }


    /**
     * Message Marking Listener
     */
    public interface MessageMarkingListener {
        /**
         * Receives noneException only when errCode is "0" and success is "1". Otherwise it
         * receives 211201, 211202 or 211203.
         */
        void onMessageMarkingFinished(IGGException err);
    }


    /**
     * Update User Listener
     */
    public interface UpdateUserListener {
        /**
         * Called once per updateUser request, with noneException or one of 210801, 210803 or
         * 210804.
         */
        void onUpdateUserListenerFinished(IGGException err);
    }
}
