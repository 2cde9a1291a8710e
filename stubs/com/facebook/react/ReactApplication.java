// Stand-in for React Native's Android library (not served here): only the members this project calls.
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
