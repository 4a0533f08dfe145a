package com.syvitia.sdk.utils.modules.matcher;

/**
 * Gives one URL (scheme, host and the rest) chosen from the SDK configuration.
 */
public interface IURLMatcher {

    String URL();
}
