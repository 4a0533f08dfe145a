package com.syvitia.sdk.apprating.bean;

/**
 * How the game asks for a rating, as the app config's "Misc.rating" number gives it.
 */
public enum IGGAppRatingMode {
    Disabled(0),
    Minimized(1),
    Standard(2);

    private final int value;

    IGGAppRatingMode(int value) {
        this.value = value;
    }

    /**
     * Throws IllegalArgumentException for a number that names no mode.
     */
    public static IGGAppRatingMode getByValue(int value) {
        for (IGGAppRatingMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        throw new IllegalArgumentException("unknown app rating mode: " + value);
    }
}
