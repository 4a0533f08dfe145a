package com.syvitia.util;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Facts about the device and the app, and the conversions of the session's expiry time between
 * local time and UTC (both "yyyy-MM-dd HH:mm:ss").
 */
public class DeviceUtil {
    private static final String TAG = "DeviceUtil";
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The advertising id info, or null when it cannot be had. Blocks: call it off the main thread.
     */
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            LogUtils.e(TAG, "advertising id unavailable", e);
            return null;
        }
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }

    /**
     * The screen size in pixels, "width*height".
     */
    public static String getDeviceDisplay(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /**
     * The type of the connected network ("WIFI", "MOBILE"...), or "NONE" when offline.
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    public static String getCountryCode(Context context) {
        return currentLocale(context).getCountry();
    }

    public static String getLanguage(Context context) {
        return currentLocale(context).getLanguage();
    }

    private static Locale currentLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * The offset of the device's time zone from UTC now, in hours (e.g. 8.0, -3.5).
     */
    public static float getTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
    }

    @SuppressWarnings("deprecation")
    public static String getDeviceSerial() {
        return Build.SERIAL;
    }

    /**
     * True while the app has a task with activities.
     */
    @SuppressWarnings("deprecation")
    public static boolean isAPPRun(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(100)) {
            if ((task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName()))
                    || (task.topActivity != null && packageName.equals(task.topActivity.getPackageName()))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.areNotificationsEnabled();
    }

    /**
     * An epoch time in milliseconds (decimal text) as UTC time "yyyy-MM-dd HH:mm:ss"; the input
     * unchanged when it is not a number.
     */
    public static String timestampToUTC(String timestamp) {
        try {
            return formatter(TimeZone.getTimeZone("UTC")).format(new Date(Long.parseLong(timestamp)));
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "not a timestamp: " + timestamp, e);
            return timestamp;
        }
    }

    /**
     * A local time "yyyy-MM-dd HH:mm:ss" as UTC time in the same form; the input unchanged when it
     * does not parse.
     */
    public static String localTimeToUTC(String localTime) {
        return convert(localTime, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
    }

    /**
     * A UTC time "yyyy-MM-dd HH:mm:ss" as local time in the same form; the input unchanged when it
     * does not parse.
     */
    public static String UTCTimeToLocal(String utcTime) {
        return convert(utcTime, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
    }

    private static String convert(String time, TimeZone from, TimeZone to) {
        try {
            Date date = formatter(from).parse(time);
            return formatter(to).format(date);
        } catch (ParseException e) {
            LogUtils.e(TAG, "not a time: " + time, e);
            return time;
        }
    }

    private static SimpleDateFormat formatter(TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        format.setTimeZone(zone);
        return format;
    }
}
