// Stand-in for React Native's Android library (not served here): only the members this project calls.
package com.facebook.react;

import android.app.Activity;

/** Tells the host's modules which activity is in front; it draws no React views here. */
public abstract class ReactActivity extends Activity {
  /**
   * Back presses are not overridden; React Native's ReactActivity first hands them to JavaScript.
   */
  protected ReactInstanceManager getReactInstanceManager() {
    return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
  }

  @Override
  protected void onResume() {
    super.onResume();
    getReactInstanceManager().onHostResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    getReactInstanceManager().onHostPause(this);
  }
}
