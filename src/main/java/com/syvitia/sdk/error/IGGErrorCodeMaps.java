package com.syvitia.sdk.error;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Code maps for IGGException.createException: the code of a failure (or of one in its underlying
 * chain) to the code that the failed call reports.
 */
public class IGGErrorCodeMaps {

    /**
     * Web SSO token request: network failures (4000, 6000) give 115002, server data errors
     * (5000, 5001) give 115003; anything else falls to the caller's default (115004).
     */
    public static final Map<String, String> REQUEST_SSO_TOKEN_MAP;

    static {
        Map<String, String> map = new HashMap<>();
        map.put("4000", "115002");
        map.put("6000", "115002");
        map.put("5000", "115003");
        map.put("5001", "115003");
        REQUEST_SSO_TOKEN_MAP = Collections.unmodifiableMap(map);
    }
}
