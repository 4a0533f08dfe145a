package com.syvitia.util.safelang;

/**
 * Integer parsing that never throws.
 */
public class Integer {

    /**
     * The decimal value of the text, or 0 when it is null or not a decimal int.
     */
    public static int parseIntSafety(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return java.lang.Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
