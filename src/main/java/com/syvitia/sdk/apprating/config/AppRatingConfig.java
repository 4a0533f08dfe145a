/*
 * Keeps the SDK configuration for the app rating service to use.
 */
package com.syvitia.sdk.apprating.config;

import com.syvitia.sdk.IGGConfiguration;

public class AppRatingConfig {
    private final IGGConfiguration configuration;

    public AppRatingConfig(IGGConfiguration configuration) {
        this.configuration = configuration;
    }
}
