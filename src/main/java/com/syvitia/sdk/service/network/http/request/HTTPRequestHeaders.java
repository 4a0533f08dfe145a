/*
 * Wraps a String-to-String map of request headers with add, get, remove and bulk-merge operations.
 * getHeaders returns the live map, so callers who modify it change this object directly.
 */
package com.syvitia.sdk.service.network.http.request;

import java.util.HashMap;
import java.util.Map;

public class HTTPRequestHeaders {

    private Map<String, String> headers = new HashMap();

    public HTTPRequestHeaders() {
    }

    /**
     * Copies the entries into this object's own HashMap, so the two instances can change
     * independently afterwards.
     */
    public HTTPRequestHeaders(HTTPRequestHeaders headers) {
        this.headers.putAll(headers.getHeaders());
    }

    public void addHeader(String key, String value) {
        // Recreates the map if setHeaders had stored null.
        if(this.headers == null) {
            this.headers = new HashMap();
        }

        this.headers.put(key, value);
    }

    public void addHeaders(Map<String, String> headers) {
        if(headers == null) {
            return;
        }

        if(this.headers == null) {
            this.headers = new HashMap();
        }

        // An existing key is overwritten by the incoming value.
        this.headers.putAll(headers);
    }

    public String get(String key) {
        return this.headers.get(key);
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public String remove(String key) {
        return this.headers.remove(key);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public String toString() {
        // Prints "null" when the map has been set to null.
        return "" + this.headers;
    }
}
