package hybrid.ticket.core.web;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * The user agent of the help-desk pages: the WebView's own, with the help desk's version as a
 * comment, from which the pages tell they run in the app.
 */
public final class UserAgentHelper {

    private UserAgentHelper() {
    }

    public static String buildUserAgent(Context context, String versionName) {
        return WebSettings.getDefaultUserAgent(context) + " (" + versionName + ")";
    }
}
