// Stand-in for React Native's Android library (not served here): only the members this project calls.
package com.facebook.react.bridge;

public class Arguments {
  public static WritableMap createMap() {
    // React Native gives a WritableNativeMap instead.
    return new JavaOnlyMap();
  }

  public static WritableArray createArray() {
    return new JavaOnlyArray();
  }
}
