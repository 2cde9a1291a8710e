// Stand-in for React Native's Android library (not served here): only the members this project calls.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
  void pushInt(int value);

  void pushString(String value);

  void pushMap(ReadableMap map);

  void pushArray(ReadableArray array);
}
