package com.syvitia.sdk.apprating;

import com.syvitia.sdk.apprating.bean.IGGAppRatingStatus;

/**
 * App rating module, built for the rating status of the current app config.
 */
public class IGGAppRating {
    private final IGGAppRatingStatus status;

    public IGGAppRating(IGGAppRatingStatus status) {
        this.status = status;
    }
}
