package hybrid.ticket.core.web;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.syvitia.sdk.service.network.http.HTTPClientImpl;

import java.net.URL;
import java.util.Locale;

/**
 * The help desk's addresses. Pages: the player's tickets (the help desk's start page), the list
 * of questions, one ticket, the repayment page; each carries the web SSO token, whether the
 * player is logged in and the device language. APIs: under /cs-ticket/api/. Page addresses are
 * sent to the stand-in server like every request when sdk.server is set.
 */
public final class UrlBuilder {

    private static final String TAG = "UrlBuilder";
    private static final String HELP_DESK = "https://helpdesk.sdk.example";

    private UrlBuilder() {
    }

    public static String ticketsUrl(Context context, String gameId, String token, boolean isLoggedIn) {
        return page("/cs-ticket/" + Uri.encode(gameId) + "/tickets", token, isLoggedIn);
    }

    public static String listUrl(Context context, String gameId, String token, boolean isLoggedIn) {
        return page("/cs-ticket/" + Uri.encode(gameId) + "/list", token, isLoggedIn);
    }

    public static String ticketDetailUrl(Context context, String gameId, String token, boolean isLoggedIn, String ticketId) {
        return page("/cs-ticket/" + Uri.encode(gameId) + "/tickets/" + Uri.encode(ticketId), token, isLoggedIn);
    }

    public static String repaymentUrl(Context context, String gameId, String token, boolean isLoggedIn) {
        return page("/repayment/" + Uri.encode(gameId), token, isLoggedIn);
    }

    /**
     * An API of the help desk, e.g. apiUrl("upload").
     */
    public static String apiUrl(String name) {
        return HELP_DESK + "/cs-ticket/api/" + name;
    }

    /**
     * Where the pages are actually loaded from (scheme, host and port).
     */
    static String origin() {
        return served(HELP_DESK + "/");
    }

    private static String page(String path, String token, boolean isLoggedIn) {
        return served(HELP_DESK + path
                + "?sso_token=" + Uri.encode(token == null ? "" : token)
                + "&logged_in=" + (isLoggedIn ? "1" : "0")
                + "&lang=" + Uri.encode(Locale.getDefault().getLanguage()));
    }

    private static String served(String url) {
        try {
            return HTTPClientImpl.serverURL(new URL(url)).toString();
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return url;
        }
    }
}
