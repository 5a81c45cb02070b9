/*
 * Builds a device identifier by appending several Build properties to the Android ID setting, then
 * returns the SHA-1 digest of that string as uppercase hex. getID stores the context in a static
 * field that generateUDID reads, so generateUDID relies on getID running first.
 */
package com.talretor.onyx.licensing.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The GenerateUDID class generates a device identifier from the Android ID
 * and build properties, hashed with SHA-1.
 * 
 */
public class GenerateUDID {
	
	static Context mContext;

	public static String getID(Context ctx) {
		mContext = ctx;
		return generateUDID();
	}
	
	private static String generateUDID(){
        String m_szAndroidID = Settings.Secure.getString(mContext.getContentResolver(),
             Settings.Secure.ANDROID_ID);
        m_szAndroidID += Build.BOARD;
        m_szAndroidID += Build.BRAND;
        m_szAndroidID += Build.CPU_ABI;
        m_szAndroidID += Build.CPU_ABI2;
        m_szAndroidID += Build.DEVICE;
        m_szAndroidID += Build.HARDWARE;
        m_szAndroidID += Build.MANUFACTURER;
        m_szAndroidID += Build.MODEL;
        m_szAndroidID += Build.SERIAL;
        return getHash(m_szAndroidID);
   }
	
	public static String getHash(String text) {
		MessageDigest md = null;
		byte[] sha1hash = null;
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		try {
			sha1hash = md.digest(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		int length = sha1hash.length;
		for(int i=0; i<length; i++) {
			// %02X prints each signed byte as two uppercase hex digits, so the 20-byte SHA-1
			// digest becomes 40 characters; for example, byte -1 prints as FF.
			sb.append(String.format("%02X", sha1hash[i]));
		}
		return sb.toString();
	}
	
}
