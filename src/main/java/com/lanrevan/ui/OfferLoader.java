/*
 * Fetches the offer page for this installation on a background thread and shows it in the pay
 * activity's WebView. The request URL is built from the installation id and mapped through
 * HTTPClientImpl.serverURL, and the whole body is read here. Rendering then moves to the UI
 * thread. Any failure, a non-200 status or an I/O error, is only logged and leaves the WebView as
 * it was.
 */
package com.lanrevan.ui;

import android.util.Log;

import com.lanrevan.sdk.log.Installation;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the offer page for this installation (off the UI thread) and shows it in the pay
 * screen's WebView.
 */
public class OfferLoader implements Runnable {

    private static final String TAG = "OfferLoader";

    private static final String OFFERS_URL = "http://ads.lanrevan.example/ad/offers?tid=";

    private final BlueADPayActivity activity;

    public OfferLoader(BlueADPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // URL-encoding keeps characters such as '&' in the id from breaking the tid parameter.
            final URL url = new URL(OFFERS_URL + URLEncoder.encode(Installation.id(activity), "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) HTTPClientImpl.serverURL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "offers not loaded, HTTP " + status);
                connection.disconnect();
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The stream is closed and the connection dropped even when a read throws.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                connection.disconnect();
            }
            final String page = out.toString("UTF-8");
            // The WebView may only be touched on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Relative links in the page resolve against the offers address.
                    activity.mWebView.loadDataWithBaseURL(url.toString(), page, "text/html", "UTF-8", null);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "offers not loaded", e);
        }
    }
}
