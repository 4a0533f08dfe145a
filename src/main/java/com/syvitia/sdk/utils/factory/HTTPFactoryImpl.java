package com.syvitia.sdk.utils.factory;

/**
 * Default IHTTPFactory that Factory.httpFactory() creates when none is set.
 */
public class HTTPFactoryImpl implements IHTTPFactory {
}
