/*
 * Holds the app rating mode chosen for the current config.
 */
package com.syvitia.sdk.apprating.bean;

public class IGGAppRatingStatus {
    private final IGGAppRatingMode mode;

    public IGGAppRatingStatus(IGGAppRatingMode mode) {
        this.mode = mode;
    }
}
