/*
 * Drives an offer wall: a launch call reports the device to a remote endpoint once, and a later
 * call builds a signed offer URL and opens it in ObravikActivity. Both requests send the Android
 * ID, IMEI, MAC and SDK version, and each is signed with a lowercase hex SHA-1 of its parameter
 * string followed by "&" and the secret key. appLaunch must run before showOffers, because it
 * stores the app ID and key in static fields that showOffers reads.
 */
package com.obravik.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.syvitia.sdk.service.network.http.HTTPClientImpl;

public class ObravikSdk {

    private static String SDK_VERSION = "1.0.0";

    private static String s_appID = "";
    private static String s_secretKey = "";

    private static final String s_tag = "offersdk";

    private static final String s_urlMain = "https://ad-ping.offers.example/api/offer?";
    private static final String s_urlLogin = "https://ad-ping.offers.example/complete?";

    /**
     * Set only after the launch request gets HTTP 200; until then every appLaunch call sends the
     * request again.
     */
    private static boolean isCheckCompleted = false;

    private static String finalUrl;

    /**
     * The app ID and key are stored before the completion check, so a repeat call still replaces
     * them even when it sends nothing.
     */
    public static void appLaunch(final Context context, String appID, String key) {
        if (appID == null || appID.trim().equals("")) {
            Log.e(s_tag, "appLaunch failed,appID == null");
            return;
        }

        s_appID = appID;
        s_secretKey = key;

        if (isCheckCompleted)
            return;

        // Sent as init=1 when ObravikUtil.init returns true and init=0 otherwise.
        int requestType = ObravikUtil.instance().init(context) ? 1 : 0;

        final String strParam = "android_id=" + ObravikUtil.instance().getAndroidID() + "&appid=" + appID
                + "&init=" + requestType
                + "&imei=" + ObravikUtil.instance().getImei()
                + "&mac=" + ObravikUtil.instance().getMac()
                + "&sdkver=" + SDK_VERSION;
        // The key is appended only to the text that gets hashed; the request itself carries the
        // parameters plus the resulting hashkey.
        String hashString = strParam + "&" + key;

        String hash = "";
        try {
            MessageDigest messageDigest =
                    MessageDigest.getInstance("SHA-1");
            messageDigest.update(hashString.getBytes());

            byte[] bytes = messageDigest.digest();
            StringBuffer sha1Hex = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // The 0xFF mask turns a negative byte such as -1 into 255, giving "ff" rather than
                // "ffffffff"; a single digit such as "a" for 0x0A is padded to "0a", so each byte
                // gives exactly two characters.
                String temp = Integer.toHexString(0xFF & bytes[i]);
                if (1 == temp.length())
                    temp = "0" + temp;
                sha1Hex.append(temp);
            }
            hash = sha1Hex.toString();
        } catch (Exception e) {
        }
        final String finalHashString = hash;

        // The request runs on a new thread, so appLaunch returns before the result is known and
        // the flag may still be false when showOffers is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (200 == httpGet(s_urlLogin + strParam + "&hashkey=" + finalHashString)) {
                    ObravikUtil.instance().saveStartFlag(context);
                    isCheckCompleted = true;
                }
            }
        }).start();
    }

    /**
     * Clearing the app ID makes showOffers refuse until appLaunch is called again, and clearing
     * the flag lets the next launch send its request.
     */
    public static void destroyed() {
        s_appID = null;
        isCheckCompleted = false;
    }

    /**
     * The offer parameters are built twice from the same fields, once for hashing and once for the
     * URL, so their field order must stay identical for the hash to match.
     */
    public static void showOffers(final Context context, String uid, String customFlag) {
        if (s_appID == null || s_appID.trim().equals("")) {
            Log.e(s_tag, "showoffers failed, please call \"appLaunch()\" first!");
            return;
        }

        String param = offerParams(uid, customFlag);

        String hashString = param + "&" + s_secretKey;
        String hash = "";
        try {
            MessageDigest messageDigest =
                    MessageDigest.getInstance("SHA-1");
            messageDigest.update(hashString.getBytes());

            byte[] bytes = messageDigest.digest();
            StringBuffer sha1Hex = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                String temp = Integer.toHexString(0xFF & bytes[i]);
                if (1 == temp.length())
                    temp = "0" + temp;
                sha1Hex.append(temp);
            }
            hash = sha1Hex.toString();
        } catch (Exception e) {
        }

        // The hash is taken over the plain values; the query sends them encoded.
        finalUrl = s_urlMain + offerParams(UrlEncode(uid), UrlEncode(customFlag)) + "&" + "hashkey=" + hash;
        // The URL is saved through ObravikUtil and also given to the activity before it starts;
        // getFinalUrl later reads the saved copy.
        ObravikUtil.instance().saveLastUrl(context, finalUrl);
        ObravikActivity.setUrl(finalUrl);

        context.startActivity(new Intent(context, ObravikActivity.class));
    }

    private static String offerParams(String uid, String customFlag) {
        return "androidId=" + ObravikUtil.instance().getAndroidID()
                + "&appid=" + s_appID
                + "&custom=" + customFlag
                + "&format=" + 2
                + "&imei=" + ObravikUtil.instance().getImei()
                + "&mac=" + ObravikUtil.instance().getMac()
                + "&sdkver=" + SDK_VERSION
                + "&uid=" + uid;
    }

    /**
     * Reads the URL saved by ObravikUtil rather than the static finalUrl field.
     */
    static String getFinalUrl(Context context) {
        return ObravikUtil.instance().getLastUrl(context);
    }

    /**
     * Returns null when encoding throws, for example when src is null.
     */
    private static String UrlEncode(String src) {
        try {
            return URLEncoder.encode(src, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the HTTP status code, or -1 when building or sending the request throws; the
     * client's connection manager is shut down on both paths.
     */
    private static int httpGet(String strUrl) {
        int statusCode = -1;
        HttpClient client = null;

        try {
            client = new DefaultHttpClient();
            HttpGet get = new HttpGet(HTTPClientImpl.serverURL(new URL(strUrl)).toString());
            HttpResponse response;

            response = client.execute(get);

            statusCode = response.getStatusLine().getStatusCode();
        } catch (Exception e) {
        } finally {
            if (client != null)
                client.getConnectionManager().shutdown();
        }

        return statusCode;
    }
}
