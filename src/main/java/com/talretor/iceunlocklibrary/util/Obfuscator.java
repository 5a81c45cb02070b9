package com.talretor.iceunlocklibrary.util;

/**
 * Would undo the XOR that hides the app's own strings (ICEucator's licence key, GooglePlayPublicKey's
 * public key). This project decodes none of them and keeps no working decoder, so each call hands
 * back what it is given: the licence key stays hidden, License finds it malformed, and the licence
 * check refuses every capture.
 */
public class Obfuscator {

    /**
     * @return data itself; the mask is not applied.
     */
    public static byte[] getXor(byte[] data, byte[] mask) {
        return data;
    }

    /**
     * @return the given bytes as text, unchanged.
     */
    public static String getString(byte[] data) {
        return new String(data);
    }
}
