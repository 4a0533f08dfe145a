package com.syvitia.sdk.service.request.cgi;

/**
 * The CGI service that Factory.serviceFactory() hands out; nothing is requested through it yet.
 */
public interface ICGIService {
}
