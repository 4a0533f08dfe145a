/*
 * Builds the URL matcher set for the API gateway from four BaseURLMatcher instances. Each matcher
 * pairs one scheme, HTTPS or HTTP, with one service name, "apis-dsa" or "apis". The anonymous
 * matchers are field initializers, which Java runs after super(configuration) returns, so they see
 * the inherited configuration field as the base constructor left it. The constructor then appends
 * all four to the inherited matchers list.
 */
package com.syvitia.sdk.service.helper.prefixengine.ag;

import androidx.annotation.NonNull;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.utils.modules.matcher.BaseURLMatcher;
import com.syvitia.sdk.utils.modules.matcher.BaseURLsMatcher;
import com.syvitia.sdk.utils.modules.matcher.IURLMatcher;
import com.syvitia.sdk.utils.modules.matcher.scheme.HTTPSScheme;
import com.syvitia.sdk.utils.modules.matcher.scheme.HTTPScheme;
import com.syvitia.sdk.utils.modules.matcher.scheme.IURLScheme;
import com.syvitia.sdk.utils.modules.matcher.service.IURLService;
import com.syvitia.sdk.utils.modules.matcher.service.NormalURLService;

public class APIGatewayURLsMatcher extends BaseURLsMatcher {

    /**
     * The four matchers differ only in the scheme and service they return. They share the
     * inherited configuration field, read when this initializer runs.
     */
    private IURLMatcher httpsDsaMatcher = new BaseURLMatcher(configuration) {
        @NonNull
        @Override
        public IURLScheme scheme() {
            return new HTTPSScheme();
        }

        @NonNull
        @Override
        public IURLService service() {
            return new NormalURLService("apis-dsa");
        }

    };
    private IURLMatcher httpsApiMatcher = new BaseURLMatcher(configuration) {
        @NonNull
        @Override
        public IURLScheme scheme() {
            return new HTTPSScheme();
        }

        @NonNull
        @Override
        public IURLService service() {
            return new NormalURLService("apis");
        }

    };
    private IURLMatcher httpDsaMatcher = new BaseURLMatcher(configuration) {

        @NonNull
        @Override
        public IURLScheme scheme() {
            return new HTTPScheme();
        }

        @NonNull
        @Override
        public IURLService service() {
            return new NormalURLService("apis-dsa");
        }

    };
    private IURLMatcher httpApiMatcher = new BaseURLMatcher(configuration) {
        @NonNull
        @Override
        public IURLScheme scheme() {
            return new HTTPScheme();
        }

        @NonNull
        @Override
        public IURLService service() {
            return new NormalURLService("apis");
        }
    };

    public APIGatewayURLsMatcher(IGGConfiguration configuration) {
        super(configuration);

        // The order of these calls is the order in the list: HTTPS before HTTP, and within each
        // scheme "apis-dsa" before "apis".
        matchers.add(httpsDsaMatcher);
        matchers.add(httpsApiMatcher);
        matchers.add(httpDsaMatcher);
        matchers.add(httpApiMatcher);
    }
}
