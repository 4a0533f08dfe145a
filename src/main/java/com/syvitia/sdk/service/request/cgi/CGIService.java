package com.syvitia.sdk.service.request.cgi;

/**
 * Default ICGIService, made by ServiceFactoryImpl.
 */
public class CGIService implements ICGIService {
}
