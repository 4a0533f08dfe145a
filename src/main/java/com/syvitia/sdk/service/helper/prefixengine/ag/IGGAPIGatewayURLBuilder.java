/*
 * Supplies API gateway URL prefixes: the picked or assigned list when one is set, otherwise
 * defaults derived from the matcher's URLs. setPickPrefix narrows the local list to one link and
 * also reports the pick to the shared service URL builder manager. The links field is read and
 * written only inside synchronized methods.
 */
package com.syvitia.sdk.service.helper.prefixengine.ag;

import android.content.Context;

import com.syvitia.sdk.service.helper.prefixengine.IGGRuleType;
import com.syvitia.sdk.service.helper.prefixengine.LinkInfo;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilder;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.sdk.utils.modules.matcher.IURLsMatcher;
import com.syvitia.util.IGGBusinessFlowLogger;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class IGGAPIGatewayURLBuilder implements IGGServiceURLBuilder {

    private static final String TAG = "APIGatewayURLBuilder";

    private String path;
    private List<LinkInfo> links;

    private final List<LinkInfo> DEFAULT_LINKS = new ArrayList();

    /**
     * Adds one default LinkInfo per URL the matcher yields, in that order, each built with the
     * second argument 10L.
     */
    public IGGAPIGatewayURLBuilder(IURLsMatcher urlsMatcher) {
        for (String url : urlsMatcher.URLs()) {
            DEFAULT_LINKS.add(new LinkInfo(url, 10L));
        }
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public synchronized List<LinkInfo> getPrefixes() {
        List<LinkInfo> result = new ArrayList<>();
        if (links != null && links.size() > 0) {
            result.addAll(links);
        }

        if (result.size() == 0) {
            IGGBusinessFlowLogger.logw("APIGateway_PREFIXES", "Use Default Prefixes.");
            result.addAll(DEFAULT_LINKS);
        }
        return result;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public synchronized void setPickPrefix(Context context, LinkInfo select) {
        LogUtils.d(TAG, "select:" + select);
        // Replaces any earlier list with a one-element list, so the next getPrefixes returns just
        // [select].
        this.links = new ArrayList<>();
        this.links.add(select);
        // Failures from the manager are logged and swallowed, so the local pick stands even when
        // forwarding throws.
        try {
            if(ModulesManager.serviceURLBuilderManager() != null) {
                ModulesManager.serviceURLBuilderManager().setPickPrefix(IGGRuleType.APIGATEWAY, select);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    @Override
    public synchronized void setPrefixes(List<LinkInfo> listItemInfo) {
        // Keeps the caller's list reference itself, and getPrefixes copies from it at call time.
        // Changes the caller makes to that list later therefore show up in results.
        this.links = listItemInfo;
    }

}
