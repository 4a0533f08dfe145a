/*
 * Supplies payment URL prefixes: the list given to setPrefixes when it is non-empty, else two
 * built-in HTTPS hosts. A picked prefix is forwarded to the shared service URL builder manager
 * under the PMS rule type and leaves the local list unchanged.
 */
package com.syvitia.sdk.service.helper.prefixengine.payment;

import android.content.Context;

import com.syvitia.sdk.service.helper.prefixengine.IGGRuleType;
import com.syvitia.sdk.service.helper.prefixengine.LinkInfo;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilder;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.IGGBusinessFlowLogger;

import java.util.ArrayList;
import java.util.List;

public class IGGPaymentServiceURLBuilder implements IGGServiceURLBuilder {

    private static final String TAG = "PaymentURLBuilder";

    private String path;
    private List<LinkInfo> prefixes;

    /**
     * Static and shared by all instances, filled once at class load.
     */
    private static final List<LinkInfo> DEFAULT_PREFIXES = new ArrayList();

    static {
        DEFAULT_PREFIXES.add(new LinkInfo("https://pay-gateway.sdk.example"));
        DEFAULT_PREFIXES.add(new LinkInfo("https://pay.alt-sdk.example"));
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public List<LinkInfo> getPrefixes() {
        // For example, with prefixes null the caller gets a new two-element list of the defaults
        // and a warning is logged. With one entry set, the caller gets a new list holding just
        // that entry.
        List<LinkInfo> result = new ArrayList<>();
        if (prefixes != null && prefixes.size() > 0) {
            result.addAll(prefixes);
        }

        if (result.size() == 0) {
            IGGBusinessFlowLogger.logw("Payment_PREFIXES", "Use Default Prefixes.");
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
        ModulesManager.serviceURLBuilderManager().setPickPrefix(IGGRuleType.PMS, select);
    }

    @Override
    public void setPrefixes(List<LinkInfo> listItemInfo) {
        this.prefixes = listItemInfo;
    }
}
