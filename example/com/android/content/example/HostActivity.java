package com.android.content.example;

import android.app.Activity;
import android.os.Bundle;

import dorvetro.AdHelper;

/**
 * The shortest host app: it starts the SDK and opens the offer wall.
 */
public class HostActivity extends Activity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The SDK is started before the wall is opened.
    AdHelper.initAds(this);
    AdHelper.openAdWall(this, true, true);
  }
}
