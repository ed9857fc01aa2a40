package com.android.content.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Copies the key=value lines of the asset ad_config.properties into the "asset_config" store, where
 * PrefsReader and AppUtil.getProductInfo read them. A missing asset leaves the store as it is.
 */
public class AssetPrefsLoader {
  public static final String STORE_NAME = "asset_config";
  
  private final Context context;
  
  public AssetPrefsLoader(Context ctx) {
    context = ctx;
  }
  
  public void loadAssetPrefs() {
    Properties props = new Properties();
    try (InputStream in = context.getAssets().open("ad_config.properties")) {
      // The UTF-8 reader lets the file hold non-Latin text; Properties.load on a bare stream would
      // read it as ISO-8859-1.
      props.load(new InputStreamReader(in, "UTF-8"));
    } catch (IOException e) {
      return;
    }
    PrefsStore store = new PrefsStore(context, STORE_NAME);
    for (String key : props.stringPropertyNames()) {
      store.putValue(key, props.getProperty(key).trim());
    }
  }
}
