package com.obravik.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device's ids sent with every offer request, the flags kept between launches (the launch
 * reported, the last offer page) and the ways out of the offer page (a URL, the store).
 */
class ObravikUtil {

    private static final String PREFS = "obravik_sdk";
    private static final String KEY_START_FLAG = "start_flag";
    private static final String KEY_LAST_URL = "last_url";

    private static ObravikUtil s_instance;

    private String androidID = "";
    private String imei = "";
    private String mac = "";

    static synchronized ObravikUtil instance() {
        if (s_instance == null) {
            s_instance = new ObravikUtil();
        }
        return s_instance;
    }

    /**
     * Reads the device's ids; true while no launch has been reported from this device yet.
     */
    boolean init(Context context) {
        Context app = context.getApplicationContext();
        androidID = String.valueOf(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        try {
            imei = String.valueOf(((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        } catch (SecurityException e) {
            // Not granted to this app: sent empty.
            imei = "";
        }
        WifiInfo wifi = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        mac = wifi == null ? "" : String.valueOf(wifi.getMacAddress());
        return !prefs(app).getBoolean(KEY_START_FLAG, false);
    }

    String getAndroidID() {
        return androidID;
    }

    String getImei() {
        return imei;
    }

    String getMac() {
        return mac;
    }

    void saveStartFlag(Context context) {
        prefs(context).edit().putBoolean(KEY_START_FLAG, true).apply();
    }

    void saveLastUrl(Context context, String url) {
        prefs(context).edit().putString(KEY_LAST_URL, url).apply();
    }

    String getLastUrl(Context context) {
        return prefs(context).getString(KEY_LAST_URL, null);
    }

    static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    static void openMarket(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
