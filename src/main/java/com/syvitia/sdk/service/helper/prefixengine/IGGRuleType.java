package com.syvitia.sdk.service.helper.prefixengine;

/**
 * The server kinds with a server list: UMS (user CGI), PMS (payment) and the API gateway.
 */
public enum IGGRuleType {
    UMS,
    PMS,
    APIGATEWAY
}
