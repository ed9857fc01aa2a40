package com.android.content.util;

import android.content.Context;

/**
 * Typed reads of the asset config ("asset_config" store, filled by AssetPrefsLoader from
 * ad_config.properties). A key missing from the store has the asset loaded once more; a key still
 * missing or not parseable gives the default below.
 */
public class PrefsReader {
  public static final int DEFAULT_REMOVE_COINS = 100;
  public static final int DEFAULT_REMOVE_DAYS = 7;
  public static final long DEFAULT_RUN_TIME = 600000L;
  public static final int DEFAULT_RUN_TIMES = 3;
  public static final int DEFAULT_UPDATE_INTERVAL = 3;
  
  /** Coins that removing the banner costs. */
  public static int getRemoveCoins(Context context) {
    return readInt(context, "remove_coins", DEFAULT_REMOVE_COINS);
  }
  
  /** Days a bought banner removal lasts; 0 or less keeps it removed. */
  public static int getRemoveDays(Context context) {
    return readInt(context, "remove_days", DEFAULT_REMOVE_DAYS);
  }
  
  /** Total run time in ms the host must reach before ads are shown. */
  public static long getRunTime(Context context) {
    String value = read(context, "run_time");
    if (value == null) {
      return DEFAULT_RUN_TIME;
    }
    try {
      return Long.parseLong(value);
    } catch (NumberFormatException e) {
      return DEFAULT_RUN_TIME;
    }
  }
  
  /** Number of runs the host must reach before ads are shown. */
  public static int getRunTimes(Context context) {
    return readInt(context, "run_times", DEFAULT_RUN_TIMES);
  }
  
  /** Days between two update checks. */
  public static int getUpdateInterval(Context context) {
    return readInt(context, "update_interval", DEFAULT_UPDATE_INTERVAL);
  }
  
  public static boolean isFolderEnabled(Context context) {
    return readBoolean(context, "folder_enabled", true);
  }
  
  public static boolean isUpdateCheckEnabled(Context context) {
    return readBoolean(context, "update_check", true);
  }
  
  public static boolean shouldShowBanner(Context context) {
    return readBoolean(context, "show_banner", true);
  }
  
  private static String read(Context context, String key) {
    PrefsStore store = new PrefsStore(context, AssetPrefsLoader.STORE_NAME);
    String value = store.getString(key, null);
    if (value == null) {
      new AssetPrefsLoader(context).loadAssetPrefs();
      value = store.getString(key, null);
    }
    return value == null ? null : value.trim();
  }
  
  private static int readInt(Context context, String key, int defValue) {
    String value = read(context, key);
    if (value == null) {
      return defValue;
    }
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      return defValue;
    }
  }
  
  private static boolean readBoolean(Context context, String key, boolean defValue) {
    String value = read(context, key);
    if (value == null || value.length() == 0) {
      return defValue;
    }
    return "true".equalsIgnoreCase(value) || "1".equals(value);
  }
}
