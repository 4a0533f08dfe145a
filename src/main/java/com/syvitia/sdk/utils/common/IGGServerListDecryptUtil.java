package com.syvitia.sdk.utils.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.syvitia.util.LogUtils;

import java.nio.charset.StandardCharsets;

/**
 * Turns the "_" field of an app config into the metadata JSON (server lists and flags). The field
 * is the metadata JSON in Base64.
 */
public class IGGServerListDecryptUtil {

    private static final String TAG = "ServerListDecryptUtil";

    /**
     * The metadata JSON, or "" when the field is empty or not Base64.
     */
    public String decrypt(Context context, String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "metadata is not Base64.", e);
            return "";
        }
    }
}
