package com.syvitia.sdk.utils.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.service.appconf.IGGAppConfData;
import com.syvitia.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.syvitia.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the app config data of a server answer: the body is the raw config (a JSON object, or XML),
 * the X-IGG header gives the protocol number, X-IGG-Client-IP the device's address as the server
 * saw it, X-IGG-Node the server node, Last-Modified the update time and Date the server time.
 */
public class AppConfDataGenerator {

    private static final String TAG = "AppConfDataGenerator";

    private static final String HTTP_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";

    public AppConfDataGenerator(Context context) {
    }

    /**
     * Null when the body is neither a JSON object nor XML.
     */
    public IGGAppConfData create(Context context, HTTPResponseLowerCaseHeaders headers, String responseText) {
        if (!isJsonObject(responseText) && !responseText.trim().startsWith("<")) {
            LogUtils.e(TAG, "appconf is neither JSON nor XML.");
            return null;
        }
        IGGAppConfData data = new IGGAppConfData(context);
        data.setRawString(responseText);
        data.setProtocolNumber(headers.getHeaderWithLowerCaseKey("X-IGG"));
        data.setClientIP(headers.getHeaderWithLowerCaseKey("X-IGG-Client-IP"));
        data.setNode(headers.getHeaderWithLowerCaseKey("X-IGG-Node"));
        data.setUpdateAt(headers.getHeaderWithLowerCaseKey("Last-Modified"));
        data.setSource(IGGSDKConstant.IGGAppSource.SERVER);
        data.setLocalTimestamp(System.currentTimeMillis());
        IGGEasternStandardTime serverTime = serverTime(headers.getHeaderWithLowerCaseKey("Date"));
        // Without a Date header the data's time is the device time at first read.
        if (serverTime != null) {
            data.setTime(serverTime);
        }
        return data;
    }

    private static boolean isJsonObject(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private static IGGEasternStandardTime serverTime(String httpDate) {
        if (TextUtils.isEmpty(httpDate)) {
            return null;
        }
        try {
            Date date = new SimpleDateFormat(HTTP_DATE_FORMAT, Locale.US).parse(httpDate);
            IGGEasternStandardTime time = new IGGEasternStandardTime();
            time.initWithTimestampOfSecond(date.getTime() / 1000);
            return time;
        } catch (ParseException e) {
            LogUtils.e(TAG, "Date header: " + httpDate, e);
            return null;
        }
    }
}
