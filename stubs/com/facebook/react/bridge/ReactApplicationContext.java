// Stand-in for React Native's Android library (not served here): only the members this project calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The context every native module gets: the application context, the activity in front, the
 * host's native modules by class, and the JavaScript modules that the JavaScript side registered.
 */
public class ReactApplicationContext extends ContextWrapper {
  private final Map<Class<?>, NativeModule> nativeModules = new LinkedHashMap<>();
  private final Map<Class<?>, Object> jsModules = new HashMap<>();
  /**
   * Held strongly; React Native's context keeps a weak reference.
   */
  private volatile Activity currentActivity;

  public ReactApplicationContext(Context context) {
    super(context);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
  }

  public void onHostPause(Activity activity) {
    // Clears the activity on pause; React Native's context keeps it until the host is destroyed.
    if (currentActivity == activity) currentActivity = null;
  }

  public void addNativeModule(NativeModule module) {
    nativeModules.put(module.getClass(), module);
  }

  public Collection<NativeModule> getNativeModules() {
    return nativeModules.values();
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
    return moduleClass.cast(nativeModules.get(moduleClass));
  }

  /** What the JavaScript side does: it implements a JavaScript module that natives call. */
  public synchronized <T> void registerJSModule(Class<T> jsInterface, T implementation) {
    jsModules.put(jsInterface, implementation);
  }

  /** Each call is handed to the registered JavaScript module; with none, it is dropped. */
  @SuppressWarnings("unchecked")
  public <T> T getJSModule(final Class<T> jsInterface) {
    return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
        (proxy, method, args) -> {
          Object js;
          synchronized (this) {
            js = jsModules.get(jsInterface);
          }
          return js == null ? null : method.invoke(js, args);
        });
  }
}
