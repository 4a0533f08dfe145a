/*
 * Builds an IGGPrimaryAppConfig from one IGGAppConfData. Plain fields are copied across, and the
 * "_" entry of the raw string is decrypted into metaData, read as JSON first and as XML if that
 * fails. The raw string itself is parsed as JSON for maintenance, announcements, informed-consent
 * mode and rating, while game flags come from the decrypted metaData. Each generate method parses
 * its own copy of the input and catches its own errors, logging and returning null, an empty
 * string or a partly filled object, so one broken section does not stop the others. The static
 * generatePeriodTime turns the start and end strings of Update.isMaintain into second-based times
 * in that section's own offset.
 */
package com.syvitia.sdk.utils.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGGameAnnouncements;
import com.syvitia.sdk.bean.IGGGameMaintenance;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGTimePeriod;
import com.syvitia.sdk.service.appconf.IGGAppConfData;
import com.syvitia.sdk.utils.common.IGGServerListDecryptUtil;
import com.syvitia.util.DataInterchangeFormatUtils;
import com.syvitia.util.LogUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class PrimaryAppConfigGenerator {

    /**
     * Twenty-three characters, the longest log tag older Android releases accept.
     */
    private static final String TAG = "PrimaryAppConfigGenerat";

    /**
     * Handed to IGGServerListDecryptUtil.decrypt on both metaData paths.
     */
    private Context context;
    /**
     * Source of every field copied or parsed by createPrimaryAppConfig; nothing is read until that
     * call.
     */
    private IGGAppConfData appConfData;

    public PrimaryAppConfigGenerator(Context context, IGGAppConfData appConfData) {
        this.appConfData = appConfData;
        this.context = context;
    }

    /**
     * Start and end are set independently: a missing, empty or unparseable value leaves that side
     * unset, and the period object is always returned, never null.
     */
    protected static IGGTimePeriod generatePeriodTime(JSONObject isMaintain) {
        IGGTimePeriod period = new IGGTimePeriod();
        try {
            String offsetTimezoneString = "";
            if (!isMaintain.isNull("offset")) {
                offsetTimezoneString = isMaintain.getString("offset");
            }
            // Both a JSON null and an empty string fall back to "-05:00".
            if (TextUtils.isEmpty(offsetTimezoneString)) {
                LogUtils.w(TAG, "Json offset data is null, using default.");
                offsetTimezoneString = "-05:00";
            }
            TimeZone timeZone = null;
            try {
                timeZone = TimeZone.getTimeZone("GMT" + offsetTimezoneString);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
            // TimeZone.getTimeZone returns the plain "GMT" zone for an ID it cannot parse, so an
            // offset such as "abc" ("GMTabc") is caught here and replaced by the default zone.
            if (timeZone == null || "GMT".equals(timeZone.getID())) {
                LogUtils.d(TAG, "Json offset data is illegal, using default.");
                timeZone = TimeZone.getTimeZone("GMT-05:00");
            }
            // Locale.US keeps parsing independent of the device language; the zone makes the
            // parsed text be read in the config's offset rather than the device's.
            SimpleDateFormat format = new SimpleDateFormat(IGGEasternStandardTime.Companion.getFORMAT_WITHOUT_SECOND(), Locale.US);
            format.setTimeZone(timeZone);

            String startAt = "";
            if (!isMaintain.isNull("startAt")) {
                startAt = isMaintain.getString("startAt");
            }
            if (!TextUtils.isEmpty(startAt)) {
                try {
                    Date parse = format.parse(startAt);
                    IGGEasternStandardTime st = new IGGEasternStandardTime();
                    // Date.getTime is in milliseconds; integer division truncates to whole
                    // seconds, e.g. 90500 ms becomes 90 s.
                    st.initWithTimestampOfSecond(parse.getTime() / 1000);
                    period.setStartAt(st);
                } catch (ParseException e) {
                    LogUtils.e(TAG, "", e);
                }
            }
            String endAt = "";
            if (!isMaintain.isNull("endAt")) {
                endAt = isMaintain.getString("endAt");
            }
            if (!TextUtils.isEmpty(endAt)) {
                try {
                    Date parse = format.parse(endAt);
                    IGGEasternStandardTime st = new IGGEasternStandardTime();
                    st.initWithTimestampOfSecond(parse.getTime() / 1000);
                    period.setEndAt(st);
                } catch (ParseException e) {
                    LogUtils.e(TAG, "", e);
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return period;
    }

    /**
     * Metadata is decrypted before the generators run because generateGameFlags reads the
     * decrypted text, not the raw string.
     */
    public IGGPrimaryAppConfig createPrimaryAppConfig() {
        IGGPrimaryAppConfig config = new IGGPrimaryAppConfig();
        config.setId(appConfData.getId());
        config.setClientIP(appConfData.getClientIP());
        config.setLocalConfig(appConfData.isLocalConfig());
        config.setNode(appConfData.getNode());
        config.setProtocolNumber(appConfData.getProtocolNumber());
        config.setRawString(appConfData.getRawString());
        config.setSource(appConfData.getSource());
        config.setUpdateAt(appConfData.getUpdateAt());

        // Stays "" when the raw string is empty or when decryption throws, so generateGameFlags
        // then returns null.
        String metaData = "";
        try {
            if (!TextUtils.isEmpty(appConfData.getRawString())) {
                metaData = decryptMetaData(appConfData.getRawString());
                LogUtils.d(TAG, "metaData:" + metaData);
            } else {
                LogUtils.w(TAG, "rawString is null");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "parse metadata error.", e);
        }

        // game flags come from the decrypted metaData
        config.setMetaData(metaData);
        // The conf data's own time is passed as the server time stored on the maintenance object.
        config.setMaintenance(generateGameMaintenance(appConfData.getRawString(), appConfData.getTime()));
        config.setAnnouncements(generateGameAnnouncements(appConfData.getRawString()));
        config.setGameFlags(generateGameFlags(metaData));
        config.setInformType(generateInformType(appConfData.getRawString()));
        config.setAppRatingStatus(generateAppRatingStatus(appConfData.getRawString()));
        return config;
    }

    /**
     * Only a JSONException triggers the XML fallback; IOException and XmlPullParserException from
     * the XML path propagate to the caller, which catches them.
     */
    protected String decryptMetaData(String rawString) throws IOException, XmlPullParserException {
        String metaData = null;
        try {
            // try json first
            metaData = decryptMetaDataFromJson(rawString);
            LogUtils.d(TAG, "metaData(from json):" + metaData);
        } catch (JSONException e) {
            LogUtils.e(TAG, "parse metadata error.", e);
            // 兼容处理
            metaData = decryptMetaDataFromXml(rawString);
            LogUtils.d(TAG, "metaData(from xml):" + metaData);
        }
        return metaData;
    }

    protected String decryptMetaDataFromJson(String rawString) throws JSONException {
        // An absent or empty "_" value yields "" without calling the decryptor.
        String metaData = DataInterchangeFormatUtils.getValueByKeyFromJson(rawString, "_");
        if (TextUtils.isEmpty(metaData)) {
            return "";
        }
        IGGServerListDecryptUtil decryptUtil = new IGGServerListDecryptUtil();
        return decryptUtil.decrypt(context, metaData);
    }

    protected String decryptMetaDataFromXml(String rawString) throws IOException, XmlPullParserException {
        IGGServerListDecryptUtil decryptUtil = new IGGServerListDecryptUtil();
        // Unlike the JSON path, the value read here is decrypted without an emptiness check.
        String text = DataInterchangeFormatUtils.getValueByKeyFromXml(rawString, "_");
        return decryptUtil.decrypt(context, text);
    }

    /**
     * Returns the Misc.rating integer as text, e.g. rating 2 gives "2"; it returns "" when the raw
     * string is empty, Misc is missing, or rating is absent or not an int, since any exception is
     * caught.
     */
    protected String generateAppRatingStatus(String rawString) {
        String modeValue = "";
        /*
         * 获取 apprating 状态
         * */
        if (!TextUtils.isEmpty(rawString)) {
            try {
                JSONObject obj = new JSONObject(rawString);
                if (!obj.isNull("Misc")) {
                    JSONObject  misc = obj.getJSONObject("Misc");
                    int mode = misc.getInt("rating");
                    LogUtils.i(TAG, "modeValue:" + mode);
                    modeValue = mode + "";
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }

        return modeValue;
    }

    /**
     * Returns null for an empty raw string, invalid JSON or no Messages object; when Messages
     * exists but has no content, the announcements object is still returned with its text fields
     * unset.
     */
    protected IGGGameAnnouncements generateGameAnnouncements(String rawString) {
        IGGGameAnnouncements announcements = null;
        if (TextUtils.isEmpty(rawString)) {
            LogUtils.w(TAG, "Appconf data is null.");
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(rawString);
            if (!jsonObject.isNull("Messages")) {
                JSONObject messages = jsonObject.getJSONObject("Messages");
                announcements = new IGGGameAnnouncements(messages);
                if (!messages.isNull("content")) {
                    JSONObject inner = messages.getJSONObject("content");
                    if (!inner.isNull("update")) {
                        announcements.setUpdate(inner.getString("update"));
                    }
                    if (!inner.isNull("forceUpdate")) {
                        announcements.setMandatoryUpdate(inner.getString("forceUpdate"));
                    }
                    if (!inner.isNull("login")) {
                        announcements.setOnLogin(inner.getString("login"));
                    }
                } else {
                    LogUtils.w(TAG, "Json Messages.content struct is null.");
                }
            } else {
                LogUtils.w(TAG, "Json Update struct is null.");
                return null;
            }
        } catch (JSONException e) {
            LogUtils.w(TAG, "", e);
            return null;
        }
        return announcements;
    }

    /**
     * Returns null when metaData is empty or lacks an integer flags.game, including when metaData
     * is not JSON.
     */
    protected Integer generateGameFlags(String metaData) {
        Integer gameFlags = null;
        if (TextUtils.isEmpty(metaData)) {
            return gameFlags;
        }
        try {
            JSONObject rawJson = new JSONObject(metaData);
            JSONObject flags = rawJson.getJSONObject("flags");
            gameFlags = flags.getInt("game");
            LogUtils.i(TAG, "gameFlags:" + gameFlags);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return gameFlags;
    }

    /**
     * Returns null only for an empty raw string; otherwise a maintenance object is always
     * returned, however little of it could be filled.
     */
    protected IGGGameMaintenance generateGameMaintenance(String rawString, IGGEasternStandardTime serverTime) {
        IGGGameMaintenance maintenance = null;
        if (TextUtils.isEmpty(rawString)) {
            LogUtils.w(TAG, "Appconf data is null.");
            return maintenance;
        }
        maintenance = new IGGGameMaintenance();
        try {
            JSONObject appconf_json = new JSONObject(rawString);
            if (!appconf_json.isNull("Messages")) {
                JSONObject messages = appconf_json.getJSONObject("Messages");
                if (!messages.isNull("content")) {
                    JSONObject content = messages.getJSONObject("content");
                    if (!content.isNull("maintain_title")) {
                        maintenance.setTitle(content.getString("maintain_title"));
                    }
                    if (!content.isNull("maintain")) {
                        maintenance.setMessage(content.getString("maintain"));
                    }
                }
            }
            // Returning here, or at the missing isMaintain check below, skips setting the server
            // time.
            if (appconf_json.isNull("Update")) {
                LogUtils.e(TAG, "Json Update struct is null.");
                return maintenance;
            }
            JSONObject update = appconf_json.getJSONObject("Update");
            // Messages.content text wins: with maintain_title "A" and Update.title "B" the title
            // stays "A"; without maintain_title it becomes "B".
            if (TextUtils.isEmpty(maintenance.getTitle())
                    && !update.isNull("title")) {
                maintenance.setTitle(update.getString("title"));
            }
            if (TextUtils.isEmpty(maintenance.getMessage())
                    && !update.isNull("message")) {
                maintenance.setMessage(update.getString("message"));
            }
            if (!update.isNull("bundleURL")) {
                maintenance.setBundleURL(update.getString("bundleURL"));
            }
            if (update.isNull("isMaintain")) {
                LogUtils.e(TAG, "Json isMaintain struct is null.");
                return maintenance;
            }
            JSONObject isMaintain = update.getJSONObject("isMaintain");

            if (!isMaintain.isNull("state")) {
                maintenance.setState(isMaintain.getString("state"));
            }

            // Called after the state so that the period is parsed only when an isMaintain object
            // exists.
            maintenance.setPeriod(generatePeriodTime(isMaintain));
        } catch (JSONException e) {
            LogUtils.w(TAG, "", e);
        }
        maintenance.setServerTime(serverTime);
        LogUtils.d(TAG, maintenance.toString());
        return maintenance;
    }

    /**
     * Returns null for an empty raw string, "" when InformedConsent is missing or its mode cannot
     * be read, and the mode string otherwise.
     */
    protected String generateInformType(String rawString) {
        /*
         * 获取 InformedConsent
         * */
        if (TextUtils.isEmpty(rawString)) {
            return null;
        }
        String informType = "";
        try {
            JSONObject obj = new JSONObject(rawString);
            if (!obj.isNull("InformedConsent")) {
                JSONObject informedConsent = obj.getJSONObject("InformedConsent");
                informType = informedConsent.getString("mode");
                LogUtils.i(TAG, "informType:" + informType);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return informType;
    }
}
