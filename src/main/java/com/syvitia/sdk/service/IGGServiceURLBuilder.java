/*
 * Contract for producing candidate URLs from a list of prefixes and a path, and for storing the
 * prefix that worked.
 */
package com.syvitia.sdk.service;

import android.content.Context;

import java.util.List;

/**
 * SDK地址管理器
 */
public interface IGGServiceURLBuilder {
    void        setPrefixes(List<String> prefixes);
    List<String>getPrefixes();
    void        setPath(String path);
    String      getPath();
    List<String>build();
    void        setPickPrefix(Context context, String prefix);
}
