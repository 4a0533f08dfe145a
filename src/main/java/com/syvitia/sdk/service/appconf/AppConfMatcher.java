/*
 * Builds the HTTPS request for one named app configuration file. The path comes from the game id,
 * the config name and an extension picked by the content format. The scheme is always HTTPS, and
 * the service is built from the CDN type plus the fixed tag "config". The three overrides read the
 * constructor fields each time they are called, so a matcher always yields the same URL parts.
 */
package com.syvitia.sdk.service.appconf;

import androidx.annotation.NonNull;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.utils.modules.matcher.BaseURLMatcher;
import com.syvitia.sdk.utils.modules.matcher.query.IURLQuery;
import com.syvitia.sdk.utils.modules.matcher.scheme.HTTPSScheme;
import com.syvitia.sdk.utils.modules.matcher.scheme.IURLScheme;
import com.syvitia.sdk.utils.modules.matcher.service.IURLService;
import com.syvitia.sdk.utils.modules.matcher.service.NodeSerivce;

import java.util.Locale;

public class AppConfMatcher extends BaseURLMatcher {
    /**
     * Set once in the constructor and read lazily by query() and service() each time they are
     * invoked.
     */
    protected IGGSDKConstant.CDNType cdnType;
    protected String name;
    protected IGGSDKConstant.IGGAppConfigContentFormat format;

    public AppConfMatcher(IGGConfiguration configuration, String appConfigName, IGGSDKConstant.IGGAppConfigContentFormat format, IGGSDKConstant.CDNType cdnType) {
        super(configuration);
        this.cdnType = cdnType;
        this.name = appConfigName;
        this.format = format;
    }

    @NonNull
    @Override
    public IURLQuery query() {
        return new IURLQuery() {
            @Override
            public String query() {
                String suffix = "";
                // Any format other than JSON or XML leaves the suffix empty, so the path ends at
                // the bare name.
                switch (format) {
                    case JSON:
                        suffix = ".json";
                        break;
                    case XML:
                        suffix = ".xml";
                        break;
                    default:
                        break;
                }
                // Locale.US keeps the formatting fixed whatever the device locale; game id "1051",
                // name "main" and JSON give "/appconf/1051/main.json?v=4".
                return String.format
                        (
                                Locale.US,
                                "/appconf/%s/%s%s?v=4",
                                configuration.getGameId(),
                                name,
                                suffix
                        );
            }
        };
    }

    @NonNull
    @Override
    public IURLScheme scheme() {
        return new HTTPSScheme();
    }

    @NonNull
    @Override
    public IURLService service() {
        // A new service object is built on every call from the stored CDN type and the constant
        // "config".
        return new NodeSerivce(cdnType, "config");
    }
}
