/*
 * Hashes text with SHA-1 and writes the 20-byte digest as hex. The JDK's checked exceptions pass
 * straight to the caller.
 */
package com.talretor.iceunlock.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CalculateSHA1 {

    /**
     * The SHA-1 of the text's UTF-8 bytes, as 40 lowercase hex digits.
     */
    public static String makeSHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x pads to two digits and prints a byte unsigned: -1 gives "ff", and 10 gives
            // "0a".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
