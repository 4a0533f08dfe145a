/*
 * Shows the real-name verification web panel and fetches the player's verification state.
 * showPanel asks the current session for a web SSO token, then builds the panel URL on the HTTPS
 * goto host and loads it in a WebView inside a full-screen dialog. The one open dialog is held in
 * panel, so closePanel and a later showPanel can dismiss it. requestState asks the verification
 * service with the session's access key, caches each successful result under game id and IGG id,
 * and answers from that cache when the request fails.
 */
package com.syvitia.sdk.realname;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.helper.RealNameVerification;
import com.syvitia.sdk.realname.service.RealNameVerificationCacheService;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.sdk.utils.modules.matcher.BaseURLMatcher;
import com.syvitia.sdk.utils.modules.matcher.scheme.HTTPSScheme;
import com.syvitia.sdk.utils.modules.matcher.scheme.IURLScheme;
import com.syvitia.sdk.utils.modules.matcher.service.IURLService;
import com.syvitia.sdk.utils.modules.matcher.service.NormalURLService;
import com.syvitia.util.LogUtils;

import java.net.URL;

/**
 * The current player's real-name verification: the state from the server (the last one stored
 * when the server cannot be reached), and the web panel where the player submits it.
 */
public class IGGRealNameVerification implements RealNameVerification {
    private static final String TAG = "IGGRealNameVerification";

    /**
     * The dialog now shown, or null; only its own dismiss listener clears it, and only while it is
     * still the current one.
     */
    private Dialog panel;

    /**
     * Opens https://goto.{domain}/game/realname/{gameId}?sso_token=... in a full-screen dialog. The
     * listener hears onClose when the dialog goes (back key or closePanel), or onError when no web
     * SSO token could be had (no session: 330201).
     */
    @Override
    public void showPanel(final Context context, final IGGVerificationPanelListener listener) {
        IGGSession session = IGGSessionManager.sharedInstance().currentSession();
        if (session == null) {
            listener.onError(IGGException.exception("330201", "32"));
            return;
        }
        // The token request is asynchronous; everything below runs in its callback, so the panel
        // appears only after a token arrives.
        session.requestSSOTokenForWeb("IGGSDK_REALNAME", new IGGSession.IGGRequestSSOTokenForWebListener() {
            @Override
            public void onComplete(IGGException error, String ssoToken) {
                if (error.isOccurred()) {
                    listener.onError(error);
                    return;
                }
                // Any open panel is dismissed first; its dismiss listener still tells that earlier
                // listener onClose before the new dialog replaces it.
                closePanel();
                WebView webView = new WebView(context);
                webView.getSettings().setJavaScriptEnabled(true);
                // A plain WebViewClient keeps page navigation inside this WebView instead of
                // handing links to an outside browser.
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(panelURL(ssoToken));
                final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(webView);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // A replaced dialog may report its dismissal after panel already holds the
                        // newer dialog; this check keeps that late call from clearing the newer
                        // one.
                        if (panel == dialog) {
                            panel = null;
                        }
                        // Heard on every dismissal: back key, closePanel, or being replaced by a
                        // newer showPanel.
                        listener.onClose();
                    }
                });
                panel = dialog;
                dialog.show();
            }
        });
    }

    @Override
    public void closePanel() {
        // Does nothing when no panel is open; the field is reset by the dismiss listener, not
        // here.
        if (panel != null) {
            panel.dismiss();
        }
    }

    /**
     * On failure the stored result of the player is handed on with the failure and the time it was
     * stored; without one the result is null.
     */
    @Override
    public void requestState(final IGGVerificationStateListener listener) {
        IGGSession session = IGGSessionManager.sharedInstance().currentSession();
        final String accessKey = session == null ? null : session.getAccesskey();
        // With no session both the access key and the IGG id are null, so the cache key ends in
        // the string null.
        final String iggId = session == null ? null : session.getIGGId();
        final String gameId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
        final RealNameVerificationCacheService cache = MiscFactory.getRealNameVerificationCacheService();

        MiscFactory.getRealNameVerificationService().requestState(accessKey, new IGGVerificationStateListener() {
            @Override
            public void onResult(IGGException error, IGGRealNameVerificationResult result, long timeStamp) {
                // Only a reply without error that carries a result is cached, stamped with the
                // device clock, while the listener gets the server's time.
                if (error.isNone() && result != null) {
                    cache.save(gameId, iggId, result, System.currentTimeMillis());
                    listener.onResult(error, result, timeStamp);
                    return;
                }
                LogUtils.w(TAG, "state request failed: " + error.getCode());
                // Any failure, including a reply without a result, answers from the cache but
                // keeps the original error, so the listener can tell a cached answer from a fresh
                // one.
                listener.onResult(error, cache.read(gameId, iggId), cache.timestamp(gameId, iggId));
            }
        });
    }

    /**
     * Example: game id 1001 and token abc give the goto address followed by
     * /game/realname/1001?sso_token=abc; a null token leaves sso_token empty.
     */
    private String panelURL(String ssoToken) {
        IGGConfiguration configuration = IGGConfigurationManager.sharedInstance().configuration();
        String url = new HttpsGotoURLMatcher(configuration).URL() + "/game/realname/" + configuration.getGameId()
                + "?sso_token=" + (ssoToken == null ? "" : ssoToken);
        try {
            // The built address goes through HTTPClientImpl.serverURL; if parsing or that call
            // throws, the string built above is returned as it is.
            return HTTPClientImpl.serverURL(new URL(url)).toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            return url;
        }
    }

    /**
     * URL matcher fixed to the https scheme and the goto service name; the rest of the address
     * comes from BaseURLMatcher and the configuration.
     */
    private static class HttpsGotoURLMatcher extends BaseURLMatcher {
        HttpsGotoURLMatcher(IGGConfiguration configuration) {
            super(configuration);
        }

        @Override
        public IURLScheme scheme() {
            return new HTTPSScheme();
        }

        @Override
        public IURLService service() {
            return new NormalURLService("goto");
        }
    }
}
