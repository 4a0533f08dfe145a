package com.syvitia.sdk.service;

import android.content.Context;

import com.syvitia.sdk.service.request.IGGRuleType;

/**
 * URLs of a UMS (user CGI) request: each prefix of the server list followed by the path; none
 * while no server list is set, so the request goes the legacy way.
 */
public class IGGCGIServiceURLBuilder extends PrefixURLBuilder {

    @Override
    public void setPickPrefix(Context context, String prefix) {
        IGGServiceURLBuilderManager.sharedInstance().setPickPrefix(context, IGGRuleType.UMS, prefix);
    }
}
