// Stand-in for React Native's Android library (not served here): only the members this project calls.
package com.facebook.react.bridge;

/** Settled once by a module; the JavaScript side reads what it settles with. */
public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);

  void reject(String code, Throwable throwable);
}
