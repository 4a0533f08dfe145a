/*
 * Supplies "http", without "://", for BaseURLMatcher to put before the host.
 */
package com.syvitia.sdk.utils.modules.matcher.scheme;

public class HTTPScheme implements IURLScheme {

    @Override
    public String scheme() {
        return "http";
    }
}
