package com.syvitia.util;

/**
 * A user's sex; its ordinal is what is sent (0 unknown, 1 male, 2 female).
 */
public enum Sex {
    UNKNOWN,
    MALE,
    FEMALE
}
