// Stand-in for React Native's Android library (not served here): only the members this project calls.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
  /** The JavaScript module that receives native events; the JavaScript side registers it. */
  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
