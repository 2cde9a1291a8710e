// Stand-in for React Native's Android library (not served here): only the members this project calls.
package com.facebook.react.uimanager;

/**
 * React Native's extends JSApplicationCausedNativeException.
 */
public class IllegalViewOperationException extends RuntimeException {
  public IllegalViewOperationException(String message) {
    super(message);
  }
}
