package com.syvitia.sdk.service.network.http.request;

import java.util.Map;

/**
 * Supplies headers when the request is sent (not when it is built), so values that change, such
 * as a session token, are current.
 */
public interface HTTPRequestHeadersDelegate {

    Map<String, String> getHeaders();
}
