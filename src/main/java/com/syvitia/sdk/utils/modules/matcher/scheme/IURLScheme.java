package com.syvitia.sdk.utils.modules.matcher.scheme;

/**
 * The scheme of a URL, without "://".
 */
public interface IURLScheme {

    String scheme();
}
