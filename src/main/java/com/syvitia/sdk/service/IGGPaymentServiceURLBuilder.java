package com.syvitia.sdk.service;

import android.content.Context;

import com.syvitia.sdk.service.request.IGGRuleType;

import java.util.ArrayList;
import java.util.List;

/**
 * URLs of a PMS (payment) request: each prefix of the server list followed by the path; none
 * while no server list is set, so the request goes the legacy way.
 */
public class IGGPaymentServiceURLBuilder implements IGGServiceURLBuilder {

    private List<String> prefixes = new ArrayList<>();
    private String path;

    @Override
    public void setPrefixes(List<String> prefixes) {
        this.prefixes = prefixes;
    }

    @Override
    public List<String> getPrefixes() {
        return prefixes;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public List<String> build() {
        List<String> urls = new ArrayList<>();
        for (String prefix : prefixes) {
            urls.add(prefix + path);
        }
        return urls;
    }

    @Override
    public void setPickPrefix(Context context, String prefix) {
        IGGServiceURLBuilderManager.sharedInstance().setPickPrefix(context, IGGRuleType.PMS, prefix);
    }
}
