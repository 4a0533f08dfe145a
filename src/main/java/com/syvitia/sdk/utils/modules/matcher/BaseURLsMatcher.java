package com.syvitia.sdk.utils.modules.matcher;

import com.syvitia.sdk.IGGConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses add their matchers in order of preference; URLs() gives one URL per matcher in that
 * order.
 */
public abstract class BaseURLsMatcher implements IURLsMatcher {

    protected IGGConfiguration configuration;
    protected List<IURLMatcher> matchers = new ArrayList<>();

    public BaseURLsMatcher(IGGConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public List<String> URLs() {
        List<String> urls = new ArrayList<>();
        for (IURLMatcher matcher : matchers) {
            urls.add(matcher.URL());
        }
        return urls;
    }
}
