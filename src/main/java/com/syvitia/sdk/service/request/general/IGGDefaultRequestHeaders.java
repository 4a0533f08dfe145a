package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.service.request.IGGService;

import java.util.HashMap;

/**
 * The header delegate of requests that need no headers of their own: it adds none, so they carry
 * only what the HTTP client's interceptors add to every request (User-Agent, Charset, IGG-Ver).
 */
public class IGGDefaultRequestHeaders implements IGGService.HeaderDelegate {

    @Override
    public HashMap<String, String> getHeader() {
        return new HashMap<>();
    }
}
