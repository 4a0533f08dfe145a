package com.syvitia.sdk.service.request;

/**
 * The server kinds of the CGI request layer: UMS (user CGI) and PMS (payment).
 */
public enum IGGRuleType {
    UMS,
    PMS
}
