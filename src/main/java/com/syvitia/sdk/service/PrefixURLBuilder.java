package com.syvitia.sdk.service;

import java.util.ArrayList;
import java.util.List;

/**
 * A URL builder whose URLs are each of its prefixes followed by the path, in the prefixes' order;
 * where a picked prefix goes is the subclass's.
 */
public abstract class PrefixURLBuilder implements IGGServiceURLBuilder {

    private List<String> prefixes = new ArrayList<>();
    private String path;

    @Override
    public void setPrefixes(List<String> prefixes) {
        this.prefixes = prefixes;
    }

    @Override
    public List<String> getPrefixes() {
        return prefixes;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public List<String> build() {
        List<String> urls = new ArrayList<>();
        for (String prefix : prefixes) {
            urls.add(prefix + path);
        }
        return urls;
    }
}
