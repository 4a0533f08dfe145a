package com.syvitia.sdk.utils.factory;

import com.syvitia.sdk.service.request.api.HTTPService;
import com.syvitia.sdk.service.request.cgi.ICGIService;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;

/**
 * Makes the service clients; Factory.setServiceFactory swaps it (e.g. in tests).
 */
public interface IServiceFactory {

    ICGIService createCGIService();

    ILegacyServiceClient createService();

    default HTTPService getHTTPService() {
        return new HTTPService();
    }
}
