package com.syvitia.sdk.utils.modules.matcher;

import androidx.annotation.NonNull;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.utils.modules.matcher.query.IURLQuery;
import com.syvitia.sdk.utils.modules.matcher.scheme.IURLScheme;
import com.syvitia.sdk.utils.modules.matcher.service.IURLService;

/**
 * Joins a scheme, the host that the service picks for the configuration, and a query (path and
 * parameters, empty unless overridden): scheme + "://" + host + query. The configuration is read
 * each time URL() is called.
 */
public abstract class BaseURLMatcher implements IURLMatcher {

    protected IGGConfiguration configuration;

    public BaseURLMatcher(IGGConfiguration configuration) {
        this.configuration = configuration;
    }

    @NonNull
    public abstract IURLScheme scheme();

    @NonNull
    public abstract IURLService service();

    @NonNull
    public IURLQuery query() {
        return new IURLQuery() {
            @Override
            public String query() {
                return "";
            }
        };
    }

    @Override
    public String URL() {
        return scheme().scheme() + "://" + service().host(configuration) + query().query();
    }
}
