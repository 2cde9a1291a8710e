// Stand-in for React Native's Android library (not served here): only the members this project calls.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.blob.BlobModule;

import java.util.Arrays;
import java.util.List;

/** The core package; of React Native's core modules this project calls only BlobModule. */
public class MainReactPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(new BlobModule(reactContext));
  }
}
