package com.garbelix.sdk.blacklistedword;

/**
 * Values of the user generated content (UGC) detection.
 */
public class GPCUserGeneratedContentConst {

    /**
     * What the detection suggests doing with the content.
     */
    public enum GPCUserGeneratedContentDetectSuggestion {
        Pass,
        Review,
        Block
    }
}
