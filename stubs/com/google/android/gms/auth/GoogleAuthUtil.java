/*
 * Stand-in for Google Play services auth (com.google.android.gms.auth.GoogleAuthUtil), which Maven
 * Central does not serve as a jar. Only the members the SDK calls. getToken hands back a token
 * made from the account asked for, "gpa.<base64url(account)>.<serial>", kept in a local cache
 * until invalidateToken drops it; the server stand-in reads the account back from it. No network.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class GoogleAuthUtil {
    private static final Map<String, String> CACHE = new HashMap<String, String>();
    private static int serial;

    private GoogleAuthUtil() {
    }

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (TextUtils.isEmpty(accountName)) {
            throw new IllegalArgumentException("Account name cannot be empty");
        }
        String token = CACHE.get(accountName);
        if (token == null) {
            String account = Base64.encodeToString(accountName.getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            token = "gpa." + account + "." + (++serial);
            CACHE.put(accountName, token);
        }
        return token;
    }

    public static synchronized void invalidateToken(Context context, String token) {
        CACHE.values().remove(token);
    }
}
