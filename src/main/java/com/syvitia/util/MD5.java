package com.syvitia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string's UTF-8 bytes as 32 upper-case hex digits (callers lower-case it where
 * the server wants lower case).
 */
public class MD5 {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public String getMD5ofStr(String input) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] hash = digest.digest(input.getBytes(StandardCharsets.UTF_8));
        char[] out = new char[hash.length * 2];
        for (int i = 0; i < hash.length; i++) {
            out[i * 2] = HEX[(hash[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[hash[i] & 0x0F];
        }
        return new String(out);
    }
}
