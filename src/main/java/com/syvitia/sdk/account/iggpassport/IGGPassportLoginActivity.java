package com.syvitia.sdk.account.iggpassport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvitia.sdk.IGGEnvHelper;

/**
 * The passport sign-in screen: shows the passport page and, when the page moves on to the passport
 * result page (its path, whatever the host), returns its "token" query value as the activity result (RESULT_OK). Leaving the
 * screen with back ends it with RESULT_CANCELED.
 */
public class IGGPassportLoginActivity extends Activity {
    static final String EXTRA_URL = "url";
    static final String EXTRA_TOKEN = "token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String resultPath = Uri.parse(IGGEnvHelper.getIGGPassportResultURL()).getPath();
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (resultPath.equals(uri.getPath())) {
                    finishWithResult(uri);
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    private void finishWithResult(Uri resultUri) {
        Intent result = new Intent();
        result.putExtra(EXTRA_TOKEN, resultUri.getQueryParameter("token"));
        setResult(RESULT_OK, result);
        finish();
    }
}
