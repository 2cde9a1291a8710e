// Stand-in for React Native's Android library (not served here): only the members this project calls.
package com.facebook.react.bridge;

public interface ReadableArray {
  int size();

  int getInt(int index);

  String getString(int index);

  ReadableMap getMap(int index);

  ReadableArray getArray(int index);
}
