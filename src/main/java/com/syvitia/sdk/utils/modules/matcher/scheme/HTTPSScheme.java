/*
 * Supplies "https" for BaseURLMatcher to put before "://" and the host.
 */
package com.syvitia.sdk.utils.modules.matcher.scheme;

public class HTTPSScheme implements IURLScheme {

    @Override
    public String scheme() {
        return "https";
    }
}
