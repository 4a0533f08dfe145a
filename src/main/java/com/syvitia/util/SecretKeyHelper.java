package com.syvitia.util;

/**
 * Turns a key written in the code into the key actually used, so that the literal alone does not
 * decrypt anything: the key's characters interleaved with those of its reverse, e.g. "abc" gives
 * "acbbca". The same input always gives the same key.
 */
public class SecretKeyHelper {

    public String mix(String key) {
        StringBuilder builder = new StringBuilder(key.length() * 2);
        int length = key.length();
        for (int i = 0; i < length; i++) {
            builder.append(key.charAt(i)).append(key.charAt(length - 1 - i));
        }
        return builder.toString();
    }
}
