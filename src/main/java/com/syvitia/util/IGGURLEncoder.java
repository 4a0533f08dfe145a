/*
 * Turns a request value into form-encoded UTF-8 text: spaces become "+" and other reserved bytes
 * become %XX. null becomes an empty string.
 */
package com.syvitia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes a request value as UTF-8 (application/x-www-form-urlencoded); null gives "".
 */
public class IGGURLEncoder {

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
