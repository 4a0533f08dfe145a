package com.syvitia.sdk.utils.modules.matcher.query;

/**
 * The part of a URL after the host: path and parameters, starting with "/" when not empty.
 */
public interface IURLQuery {

    String query();
}
