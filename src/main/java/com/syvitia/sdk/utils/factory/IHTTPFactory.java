package com.syvitia.sdk.utils.factory;

/**
 * Factory of the HTTP layer, set through Factory.setHttpFactory. No HTTP object is made through it
 * yet.
 */
public interface IHTTPFactory {
}
