/*
 * Rebuilds a key at run time by combining two byte strings with getXor and converting the result
 * back to a String.
 */
package com.talretor.iceunlock.util;

import com.talretor.iceunlocklibrary.util.Obfuscator;

public class ICEucator
{
    public static String getObfuscatedKey()
    {     
        byte[] raw = "VQK]K^W_AH^PXGBWL]".getBytes();
        byte[] shroud = "aisofoaoseoaosofao".getBytes();
        byte[] foo = Obfuscator.getXor(raw, shroud);
        
        return Obfuscator.getString(foo);
    }
}
