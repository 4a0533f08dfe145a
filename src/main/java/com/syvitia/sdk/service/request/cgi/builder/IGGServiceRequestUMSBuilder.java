package com.syvitia.sdk.service.request.cgi.builder;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.service.helper.prefixengine.IGGRuleType;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.utils.modules.ModulesManager;

/**
 * A request to the UMS (user CGI) servers: each UMS prefix of the prefix engine followed by the
 * path (which may carry its own query).
 */
public class IGGServiceRequestUMSBuilder extends IGGServiceRequest.Builder {

    public IGGServiceRequestUMSBuilder(String path) {
        super(ModulesManager.serviceURLBuilderManager().getServiceURLBuilder(
                IGGConfigurationManager.sharedInstance().configuration(), IGGRuleType.UMS, path), path);
    }
}
