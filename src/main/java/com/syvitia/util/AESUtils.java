/*
 * Encrypts and decrypts UTF-8 text with AES, using a key derived from a text key by secretKey, and
 * carries ciphertext as Base64 without line breaks. encrypt draws a fresh random 16-byte IV on
 * each call and puts it in front of the ciphertext, so decrypt splits the decoded bytes at
 * IV_LENGTH. decryptWithECB takes no IV and reads the whole input as ciphertext.
 */
package com.syvitia.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 of text with a text key (the key's MD5 is the AES key). encrypt/decrypt use CBC with a
 * random IV written before the ciphertext; decryptWithECB reads the older ECB form. Ciphertexts
 * are Base64 text.
 */
public class AESUtils {
    private static final String CBC = "AES/CBC/PKCS5Padding";
    private static final String ECB = "AES/ECB/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static String encrypt(String data, String key) throws Exception {
        // Because each call draws a new IV, encrypting the same text twice gives different
        // outputs.
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CBC);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        // With padding, a 5-byte text encrypts to one 16-byte block, so out is 32 bytes and its
        // Base64 is 44 characters.
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String data, String key) throws Exception {
        byte[] in = Base64.decode(data, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(CBC);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
        // Input shorter than IV_LENGTH bytes throws, and so does a remainder that is not a whole
        // number of 16-byte blocks.
        byte[] decrypted = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    public static String decryptWithECB(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(ECB);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
        byte[] decrypted = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        // MD5 always yields 16 bytes, so the key is AES-128 whatever the length of the text key.
        byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
