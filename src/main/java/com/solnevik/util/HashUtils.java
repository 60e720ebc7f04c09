/*
 * Encodes the text as UTF-8, digests it, and writes each of the 32 digest bytes as two hex digits.
 */
package com.solnevik.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    /**
     * The SHA-256 of the text, as 64 lowercase hex digits.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask turns the signed byte into an int in 0..255, so byte -1 becomes 255 and
                // prints as ff, always two digits with %02x.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this path is not expected; wrapping the
            // exception as unchecked spares callers a catch.
            throw new IllegalStateException(e);
        }
    }
}
