package com.obravik.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvitia.sdk.service.network.http.HTTPClientImpl;

import java.net.URL;

/**
 * The offer wall: a WebView on the offer page, whose script reaches ObravikWebApp as "Android".
 */
public class ObravikActivity extends Activity {

    private static String s_url;

    static void setUrl(String url) {
        s_url = url;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ObravikWebApp webApp = new ObravikWebApp();
        webApp.setContext(this);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(webApp, ObravikWebApp.s_nameString);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        // Started again after the process was gone: the page shown last.
        String url = s_url != null ? s_url : ObravikSdk.getFinalUrl(this);
        if (url != null) {
            try {
                url = HTTPClientImpl.serverURL(new URL(url)).toString();
            } catch (Exception e) {
                // the URL as it is
            }
            webView.loadUrl(url);
        }
    }
}
