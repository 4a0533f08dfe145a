package com.garbelix.sdk.utils.modules.cache;

/**
 * A persistent store of texts by key.
 */
public interface ICache {

    /**
     * The text stored under key; "" when there is none.
     */
    String read(String key) throws Exception;

    void write(String key, String value) throws Exception;
}
