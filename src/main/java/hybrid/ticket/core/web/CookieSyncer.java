package hybrid.ticket.core.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

/**
 * Copies the cookies a help-desk page got onto the help desk's own address, so every page of the
 * help desk (and its next visit) shares the player's login.
 */
public final class CookieSyncer {

    private CookieSyncer() {
    }

    /**
     * cookie: a Cookie header value ("a=1; b=2"), as CookieManager.getCookie gives it.
     */
    public static void syncCookie(Context context, String domain, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String pair : cookie.split(";")) {
            if (!TextUtils.isEmpty(pair.trim())) {
                cookieManager.setCookie(domain, pair.trim());
            }
        }
        cookieManager.flush();
    }

    public static String getCookieDomain() {
        return UrlBuilder.origin();
    }
}
