// Stand-in for React Native's Android library (not served here): only the members this project calls.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/** Creates the context and every package's native modules once, and tells them the activity in front. */
public class ReactInstanceManager {
  private final ReactApplicationContext mCurrentReactContext;

  public ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
    // The context exists from construction; React Native's builds it in the background, so its
    // getCurrentReactContext can first give null.
    mCurrentReactContext = new ReactApplicationContext(applicationContext);
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(mCurrentReactContext)) {
        mCurrentReactContext.addNativeModule(module);
      }
    }
  }

  public ReactApplicationContext getCurrentReactContext() {
    return mCurrentReactContext;
  }

  public void onHostResume(Activity activity) {
    mCurrentReactContext.onHostResume(activity);
  }

  public void onHostPause(Activity activity) {
    mCurrentReactContext.onHostPause(activity);
  }
}
