package com.syvitia.sdk.service.request.cgi.builder;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.service.helper.prefixengine.IGGRuleType;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.utils.modules.ModulesManager;

/**
 * A request to the PMS (payment) servers: each PMS prefix of the prefix engine followed by the
 * path (which may carry its own query).
 */
public class IGGServiceRequestPMSBuilder extends IGGServiceRequest.Builder {

    public IGGServiceRequestPMSBuilder(String path) {
        super(ModulesManager.serviceURLBuilderManager().getServiceURLBuilder(
                IGGConfigurationManager.sharedInstance().configuration(), IGGRuleType.PMS, path), path);
    }
}
