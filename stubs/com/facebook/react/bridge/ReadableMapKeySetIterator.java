// Stand-in for React Native's Android library (not served here): only the members this project calls.
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
  boolean hasNextKey();

  String nextKey();
}
