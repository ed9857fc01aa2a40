package com.android.content.util;

import android.content.Context;

/**
 * Typed reads of the asset config (the "asset_config" store that AssetPrefsLoader fills from
 * ad_config.properties); a missing key gives the default below.
 */
public class PrefsReader {
  /** Coins that removing the banner costs. */
  public static int getRemoveCoins(Context context) {
    return Integer.parseInt(read(context, "remove_coins", "100"));
  }
  
  /** Days a bought banner removal lasts; 0 or less keeps it removed. */
  public static int getRemoveDays(Context context) {
    return Integer.parseInt(read(context, "remove_days", "7"));
  }
  
  /** Total run time in ms that the host must reach. */
  public static long getRunTime(Context context) {
    return Long.parseLong(read(context, "run_time", "600000"));
  }
  
  /** Number of runs that the host must reach. */
  public static int getRunTimes(Context context) {
    return Integer.parseInt(read(context, "run_times", "3"));
  }
  
  /** Days between two update checks. */
  public static int getUpdateInterval(Context context) {
    return Integer.parseInt(read(context, "update_interval", "3"));
  }
  
  public static boolean isFolderEnabled(Context context) {
    return Boolean.parseBoolean(read(context, "folder_enabled", "true"));
  }
  
  public static boolean isUpdateCheckEnabled(Context context) {
    return Boolean.parseBoolean(read(context, "update_check", "true"));
  }
  
  public static boolean shouldShowBanner(Context context) {
    return Boolean.parseBoolean(read(context, "show_banner", "true"));
  }
  
  private static String read(Context context, String key, String defValue) {
    return new PrefsStore(context, AssetPrefsLoader.STORE_NAME).getString(key, defValue);
  }
}
