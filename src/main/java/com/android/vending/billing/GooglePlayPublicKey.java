package com.android.vending.billing;

import com.talretor.iceunlocklibrary.util.Obfuscator;

import java.security.SecureRandom;
import java.util.ArrayList;

public class GooglePlayPublicKey {

  // Key material is XOR-obfuscated; the values here are placeholders.
  private static int[] cryptKeyXorHex = new int[28];
  private static int[] cryptKeyXorKeyHex = new int[28];

  /**
   * The order of these arrays is the order of the pieces in the joined key, so reordering them
   * changes the result.
   */
  private static final ArrayList<int[]> getKeyHexArrays() {
    ArrayList<int[]> hexArrays = new ArrayList<int[]>();
    hexArrays.add(new int[28]);
    hexArrays.add(new int[28]);
    hexArrays.add(new int[28]);
    hexArrays.add(new int[28]);
    hexArrays.add(new int[28]);
    hexArrays.add(new int[28]);
    hexArrays.add(new int[28]);
    hexArrays.add(new int[28]);
    hexArrays.add(new int[28]);
    hexArrays.add(new int[28]);
    hexArrays.add(new int[28]);
    hexArrays.add(new int[28]);
    hexArrays.add(new int[28]);
    hexArrays.add(new int[28]);
    return hexArrays;
  }

  /**
   * Nothing is cached: each call draws 20 new bytes from SecureRandom.
   */
  public static byte[] getSalt() {
    byte[] salt = new byte[20];
    SecureRandom r = new SecureRandom();
    r.nextBytes(salt);
    return salt;
  }

  /**
   * Pieces are appended to an empty starting string, so an empty list yields an empty key.
   */
  public static String getBase64EncodedPublicKey() {
    ArrayList<String> keyStringsList = getKeyStringsList();
    String base64EncodedPublicKey = "";
    for (String keyString : keyStringsList) {
      base64EncodedPublicKey = base64EncodedPublicKey + keyString;
    }
    return base64EncodedPublicKey;
  }

  private static ArrayList<String> getKeyStringsList() {
    ArrayList<byte[]> keyByteArrayList = getKeyByteArrayList();
    // The derived array is built once per call and reused for every piece in the loop.
    byte[] cryptKeyByteArray = getCryptKeyByteArray();
    ArrayList<String> keyStringsList = new ArrayList<String>();
    for (int i=0; i<keyByteArrayList.size(); i++) {
      keyStringsList.add(Obfuscator.getString(Obfuscator.getXor(keyByteArrayList.get(i), cryptKeyByteArray)));
    }
    return keyStringsList;
  }

  private static byte[] getCryptKeyByteArray() {
    return Obfuscator.getXor(intArrayToByteArray(cryptKeyXorHex), intArrayToByteArray(cryptKeyXorKeyHex));
  }

  private static ArrayList<byte[]> getKeyByteArrayList() {
    ArrayList<byte[]> byteArrayList = intArrayListToByteArrayList(getKeyHexArrays());
    return byteArrayList;
  }

  private static ArrayList<byte[]> intArrayListToByteArrayList(ArrayList<int[]> hexLists) {
    ArrayList<byte[]> byteArrayList = new ArrayList<byte[]>();
    for (int[] hexArray : hexLists) {
      byte[] hexToBytes = intArrayToByteArray(hexArray);
      byteArrayList.add(hexToBytes);
    }
    return byteArrayList;
  }

  private static byte[] intArrayToByteArray(int[] src) {
    byte[] dst = new byte[src.length];
    for (int i=0; i<src.length; i++) {
      // Masking keeps only the low eight bits; for example 0x1A3 becomes 0xA3, which is -93 as a
      // signed Java byte.
      dst[i] = (byte) (src[i] & 0xff);
    }
    return dst;
  }

}
