/*
 * App rating service built around one AppRatingConfig, which it holds for its whole lifetime.
 */
package com.syvitia.sdk.apprating.service;

import com.syvitia.sdk.apprating.config.AppRatingConfig;

public class AppRatingServiceImpl implements AppRatingService {
    private final AppRatingConfig config;

    public AppRatingServiceImpl(AppRatingConfig config) {
        this.config = config;
    }
}
