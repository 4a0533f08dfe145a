package com.syvitia.sdk.service.helper.prefixengine.cgi;

import android.content.Context;

import com.syvitia.sdk.service.helper.prefixengine.ServerListRuleParse;

/**
 * Reads the UMS (user CGI) server list, "ums" in the metadata, whose "sal" is a list of prefixes
 * such as "https://cgi.sdk.example". The pick is kept in the preferences file "igg_sal_ums".
 */
public class IGGCGIRuleParse extends ServerListRuleParse {

    private static final String TAG = "CGIRuleParse";
    private static final String KEY = "ums";
    private static final String PERSISTENT_FILE_NAME = "igg_sal_ums";

    public IGGCGIRuleParse(Context context) {
        super(context, TAG, KEY, PERSISTENT_FILE_NAME);
    }
}
