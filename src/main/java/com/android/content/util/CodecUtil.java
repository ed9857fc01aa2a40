package com.android.content.util;

import android.util.Base64;

import java.util.Random;

public class CodecUtil {
  private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
  
  /**
   * A new Random each call. A length of 0 or less gives "".
   */
  public static String randomString(int length) {
    Random random = new Random();
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < length; i++) {
      builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
    }
    return builder.toString();
  }
  
  public static String base64Encode(byte[] data) {
    return Base64.encodeToString(data, Base64.NO_WRAP);
  }
}
