/*
 * Supplies CGI URL prefixes: the list given to setPrefixes when it is non-empty, else four
 * built-in hosts. A picked prefix is not stored here. It is only forwarded to the shared service
 * URL builder manager under the UMS rule type, so a pick does not change what getPrefixes returns.
 */
package com.syvitia.sdk.service.helper.prefixengine.cgi;

import android.content.Context;

import com.syvitia.sdk.service.helper.prefixengine.IGGRuleType;
import com.syvitia.sdk.service.helper.prefixengine.LinkInfo;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilder;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.IGGBusinessFlowLogger;

import java.util.ArrayList;
import java.util.List;

public class IGGCGIServiceURLBuilder implements IGGServiceURLBuilder {

    private static final String TAG = "CGIURLBuilder";

    private String path;
    private List<LinkInfo> prefixes;

    /**
     * Static and shared by all instances, filled once at class load. It holds the two hosts over
     * HTTPS first, then the same two over HTTP.
     */
    private static final List<LinkInfo> DEFAULT_PREFIXES = new ArrayList();

    static {
        DEFAULT_PREFIXES.add(new LinkInfo("https://cgi.sdk.example"));
        DEFAULT_PREFIXES.add(new LinkInfo("https://standby-cgi.sdk.example"));
        DEFAULT_PREFIXES.add(new LinkInfo("http://cgi.sdk.example"));
        DEFAULT_PREFIXES.add(new LinkInfo("http://standby-cgi.sdk.example"));
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public List<LinkInfo> getPrefixes() {
        // A fresh list is built on each call. When prefixes is null or empty, the four defaults
        // are copied in and a warning is logged.
        List<LinkInfo> result = new ArrayList<>();
        if (prefixes != null && prefixes.size() > 0) {
            result.addAll(prefixes);
        }

        if (result.size() == 0) {
            IGGBusinessFlowLogger.logw("CGI_PREFIXES", "Use Default Prefixes.");
            result.addAll(DEFAULT_PREFIXES);
        }
        return result;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void setPickPrefix(Context context, LinkInfo select) {
        ModulesManager.serviceURLBuilderManager().setPickPrefix(IGGRuleType.UMS, select);
    }

    @Override
    public void setPrefixes(List<LinkInfo> listItemInfo) {
        this.prefixes = listItemInfo;
    }
}
