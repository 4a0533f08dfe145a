/*
 * Default IServiceFactory; each call returns a new CGIService or LegacyServiceClient with no
 * shared state.
 */
package com.syvitia.sdk.utils.factory;

import com.syvitia.sdk.service.request.cgi.CGIService;
import com.syvitia.sdk.service.request.cgi.ICGIService;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.service.request.general.LegacyServiceClient;

public class ServiceFactoryImpl implements IServiceFactory {

    @Override
    public ICGIService createCGIService() {
        return new CGIService();
    }

    @Override
    public ILegacyServiceClient createService() {
        return new LegacyServiceClient();
    }

}
