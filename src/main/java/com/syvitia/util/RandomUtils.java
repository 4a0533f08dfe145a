package com.syvitia.util;

import java.security.SecureRandom;

public class RandomUtils {
    private static final String CASE_AND_NUMBER = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random string of the given length made of upper- and lower-case letters and digits.
     */
    public static String getRandomStringIncludeCaseAndNumber(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CASE_AND_NUMBER.charAt(RANDOM.nextInt(CASE_AND_NUMBER.length())));
        }
        return builder.toString();
    }
}
