package com.syvitia.sdk.service.request;

import android.content.Context;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.service.IGGServiceCall;
import com.syvitia.sdk.service.IGGServiceRequest;
import com.syvitia.sdk.service.PrefixURLBuilder;
import com.syvitia.sdk.service.helper.prefixengine.LinkInfo;
import com.syvitia.sdk.utils.modules.ModulesManager;

import java.util.HashMap;
import java.util.List;

/**
 * Sends a CGI request whose URL builder has no server list of its own: the request goes to the UMS
 * prefixes of the prefix engine (the primary app config's server list, else the default CGI
 * hosts), tried in turn as IGGServiceCall does; the prefix that answers is picked there.
 */
public class IGGCGIServiceLegacyRequest implements IGGServiceCall.IGGServiceLegacyRequest {

    @Override
    public void legacyPost(String path, HashMap<String, String> params, HashMap<String, String> heads,
                           IGGServiceRequest.RequestType requestType,
                           IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        call(IGGServiceRequest.RequestMethod.POST, path, params, heads, requestType, finishListener);
    }

    @Override
    public void legacyGet(String path, HashMap<String, String> params, HashMap<String, String> heads,
                          IGGServiceRequest.RequestType requestType,
                          IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        call(IGGServiceRequest.RequestMethod.GET, path, params, heads, requestType, finishListener);
    }

    private void call(IGGServiceRequest.RequestMethod method, String path, HashMap<String, String> params,
                      HashMap<String, String> heads, IGGServiceRequest.RequestType requestType,
                      IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        com.syvitia.sdk.utils.common.IGGServiceURLBuilder links = ModulesManager.serviceURLBuilderManager()
                .getServiceURLBuilder(IGGConfigurationManager.sharedInstance().configuration(),
                        com.syvitia.sdk.service.helper.prefixengine.IGGRuleType.UMS, path);
        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(new LinkURLBuilder(links, path))
                .heads(heads)
                .parameters(params)
                .method(method)
                .requestType(requestType)
                .requestFinishListener(finishListener)
                .build();
        new IGGServiceCall(ModulesManager.getContext()).call(request, null);
    }

    /**
     * The prefixes of a prefix-engine builder as plain strings; a pick goes back to that builder.
     */
    private static class LinkURLBuilder extends PrefixURLBuilder {
        private final com.syvitia.sdk.utils.common.IGGServiceURLBuilder links;
        private final List<LinkInfo> linkInfos;

        LinkURLBuilder(com.syvitia.sdk.utils.common.IGGServiceURLBuilder links, String path) {
            this.links = links;
            this.linkInfos = links.getPrefixes();
            for (LinkInfo link : linkInfos) {
                getPrefixes().add(link.getPrefix());
            }
            setPath(path);
        }

        @Override
        public void setPickPrefix(Context context, String prefix) {
            for (LinkInfo link : linkInfos) {
                if (link.getPrefix().equals(prefix)) {
                    links.setPickPrefix(context, link);
                    return;
                }
            }
        }
    }
}
