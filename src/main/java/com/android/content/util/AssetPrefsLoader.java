package com.android.content.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Copies the key=value lines of the asset ad_config.properties into the "asset_config" store as
 * strings, where PrefsReader and AppUtil.getProductInfo read them. A missing or unreadable asset
 * leaves the store as it is.
 */
public class AssetPrefsLoader {
  public static final String ASSET_NAME = "ad_config.properties";
  public static final String STORE_NAME = "asset_config";
  
  private final Context context;
  
  public AssetPrefsLoader(Context ctx) {
    context = ctx;
  }
  
  public void loadAssetPrefs() {
    Properties props = new Properties();
    InputStream in = null;
    try {
      in = context.getAssets().open(ASSET_NAME);
      props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    } catch (IOException e) {
      return;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          // nothing left to do
        }
      }
    }
    
    PrefsStore store = new PrefsStore(context, STORE_NAME);
    for (String key : props.stringPropertyNames()) {
      store.putValue(key.trim(), props.getProperty(key).trim());
    }
  }
}
