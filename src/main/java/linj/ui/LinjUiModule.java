/*
 * Gives JavaScript read and write access to the current activity's window, the display and device
 * rotation. Synchronous methods return their results straight to JavaScript, and each returns
 * null, -1 or false when there is no current activity or the data is unavailable. The asynchronous
 * setters post their work to the UI thread and settle the given Promise from there, rejecting when
 * no activity is current. startOrientationListener and getRotation share lastRotation, so the
 * "orientationChanged" event fires only when the display's rotation value actually changes.
 */
package linj.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.IllegalViewOperationException;

@ReactModule(name = LinjUiModule.NAME)
public class LinjUiModule extends ReactContextBaseJavaModule {
  public static final String NAME = "LinjUi";
  /**
   * Last display rotation reported or seeded; compared with each new reading so that duplicate
   * readings emit nothing.
   */
  private int lastRotation;
  private final ReactApplicationContext reactContext;
  /**
   * Replaced on each start; the previous listener is disabled first so two listeners never emit at
   * once.
   */
  private OrientationEventListener orientationEventListener;

  public LinjUiModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public int getUiMode() {
    Configuration configuration = reactContext.getResources().getConfiguration();
    // uiMode packs a type and a night flag into one int, so JavaScript must mask it; for example
    // normal type 0x01 plus night-yes 0x20 gives 0x21, which is 33.
    return configuration.uiMode;
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableMap getDecorViewLocations() {
    Activity activity = reactContext.getCurrentActivity();
    if (activity != null) {
      WritableMap data = Arguments.createMap();

      DisplayMetrics metrics = new DisplayMetrics();
      // getRealMetrics gives the full physical size, including areas covered by system bars.
      activity.getWindowManager()
              .getDefaultDisplay()
              .getRealMetrics(metrics);

      WritableMap display = Arguments.createMap();
      display.putInt("width", metrics.widthPixels);
      display.putInt("height", metrics.heightPixels);
      // density is the scale from dp to pixels, e.g. 2.75 on a 440 dpi screen (440 / 160).
      display.putDouble("scale", metrics.density);
      data.putMap("display", display);

      View view = activity.getWindow().getDecorView();

      int[] location = new int[2];
      view.getLocationOnScreen(location);

      WritableMap viewMap = Arguments.createMap();
      viewMap.putInt("x", location[0]);
      viewMap.putInt("y", location[1]);
      viewMap.putInt("width", view.getWidth());
      viewMap.putInt("height", view.getHeight());
      data.putMap("view", viewMap);

      Rect rect = new Rect();
      // The visible frame is the part of the window not covered by system decorations such as the
      // status bar.
      view.getWindowVisibleDisplayFrame(rect);

      WritableMap frame = Arguments.createMap();
      frame.putInt("top", rect.top);
      frame.putInt("left", rect.left);
      frame.putInt("right", rect.right);
      frame.putInt("bottom", rect.bottom);
      data.putMap("frame", frame);

      // Read from the visible frame's top, so it is 0 when nothing covers the top of the window.
      data.putInt("statusBarHeight", rect.top);
      return data;
    }
    return null;
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableMap getDisplayCutoutInsets() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      Activity activity = reactContext.getCurrentActivity();
      if (activity != null) {
        View view = activity.getWindow().getDecorView();
        if (view != null) {
          // getRootWindowInsets is null until the view is attached to a window, which also yields
          // null.
          WindowInsets windowInsets = view.getRootWindowInsets();
          if (windowInsets != null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
              WritableMap insets = Arguments.createMap();
              insets.putInt("left", displayCutout.getSafeInsetLeft());
              insets.putInt("top", displayCutout.getSafeInsetTop());
              insets.putInt("right", displayCutout.getSafeInsetRight());
              insets.putInt("bottom", displayCutout.getSafeInsetBottom());
              return insets;
            }
          }
        }
      }
    }
    return null;
  }

  @ReactMethod
  public void setCutoutModeAsync(
          final int mode,
          final Promise promise
  ) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      try {
        // The work is posted, so the promise settles later on the UI thread; the surrounding catch
        // only sees exceptions thrown while posting, not ones inside run.
        UiThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Activity activity = reactContext.getCurrentActivity();
            if (activity != null) {
              WindowManager.LayoutParams params = activity.getWindow().getAttributes();
              params.layoutInDisplayCutoutMode = mode;
              // The changed params only take effect once written back with setAttributes.
              activity.getWindow().setAttributes(params);
              promise.resolve(null);
            } else {
              promise.reject("Error", "Get Current Activity Failed");
            }
          }
        });
      } catch (IllegalViewOperationException e) {
        promise.reject("Error", e);
      }
    } else {
      promise.resolve(null);
    }
  }

  @ReactMethod
  public void setStatusBarBackgroundColorAsync(
          final String color,
          final Promise promise
  ) {
    try {
      UiThreadUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Activity activity = reactContext.getCurrentActivity();
          if (activity != null) {
            // String.valueOf turns null into "null", which is not a color name, so parseColor
            // throws there and the promise rejects.
            try {
              // An alpha prefix is honoured, e.g. "#80000000" is half-transparent black.
              int c = Color.parseColor(String.valueOf(color));
              activity.getWindow().setStatusBarColor(c);
              promise.resolve(null);
            } catch (IllegalArgumentException e) {
              promise.reject("Error", e);
            }
          } else {
            promise.reject("Error", "Get Current Activity Failed");
          }
        }
      });
    } catch (IllegalViewOperationException e) {
      promise.reject("Error", e);
    }
  }

  @ReactMethod
  public void setNavigationBarBackgroundColorAsync(
          final String color,
          final Promise promise
  ) {
    try {
      UiThreadUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Activity activity = reactContext.getCurrentActivity();
          if (activity != null) {
            try {
              // Same parsing and failure path as the status bar color method.
              int c = Color.parseColor(String.valueOf(color));
              activity.getWindow().setNavigationBarColor(c);
              promise.resolve(null);
            } catch (IllegalArgumentException e) {
              promise.reject("Error", e);
            }
          } else {
            promise.reject("Error", "Get Current Activity Failed");
          }
        }
      });
    } catch (IllegalViewOperationException e) {
      promise.reject("Error", e);
    }
  }

  @ReactMethod
  public void setSystemUiVisibilityAsync(
          final int flag,
          final Promise promise
  ) {
    try {
      UiThreadUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Activity activity = reactContext.getCurrentActivity();
          if (activity != null) {
            // flag replaces the whole set of View.SYSTEM_UI_FLAG bits rather than adding to the
            // ones already set.
            activity.getWindow().getDecorView().setSystemUiVisibility(flag);
            promise.resolve(null);
          } else {
            promise.reject("Error", "Get Current Activity Failed");
          }
        }
      });
    } catch (IllegalViewOperationException e) {
      promise.reject("Error", e);
    }
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public int getRotation() {
    // -1 means the rotation could not be read; otherwise the value is 0 to 3, where 1 is a 90
    // degree turn.
    int rot = -1;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      // From Android R the display is read through DisplayManager, which needs no activity, and
      // the method returns before the activity path.
      DisplayManager displayManager = reactContext.getSystemService(DisplayManager.class);
      Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
      if (display != null) {
        rot = display.getRotation();
      }
      return rot;
    }
    Activity activity = reactContext.getCurrentActivity();
    if (activity != null) {
      if (activity.getWindowManager() != null) {
        rot = activity.getWindowManager()
                .getDefaultDisplay()
                .getRotation();
      }
    }
    return rot;
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public void setOrientation(int orientation) {
    Activity activity = reactContext.getCurrentActivity();
    if (activity != null) {
      activity.setRequestedOrientation(orientation);
    }
  }

  @ReactMethod
  public void setOrientationAsync(
          final int orientation,
          final Promise promise
  ) {
    try {
      UiThreadUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Activity activity = reactContext.getCurrentActivity();
          if (activity != null) {
            activity.setRequestedOrientation(orientation);
            promise.resolve(null);
          } else {
            promise.reject("Error", "Get Current Activity Failed");
          }
        }
      });
    } catch (IllegalViewOperationException e) {
      promise.reject("Error", e);
    }
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public boolean startOrientationListener() {
    Activity activity = reactContext.getCurrentActivity();
    if (activity == null) {
      return false;
    }
    // Seeding with the current rotation keeps the first sensor callback from emitting when nothing
    // has changed.
    lastRotation = getRotation();
    if (orientationEventListener != null) {
      orientationEventListener.disable();
    }
    orientationEventListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
      @Override
      public void onOrientationChanged(int orientation) {
        // The sensor angle in degrees is ignored; the display rotation is re-read, so tilting the
        // device while rotation is locked emits nothing.
        int rotation = lastRotation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          DisplayManager displayManager = reactContext.getSystemService(DisplayManager.class);
          Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
          if (display != null) {
            rotation = display.getRotation();
          }
        } else {
          Activity activity = reactContext.getCurrentActivity();
          if (activity != null) {
            WindowManager windowManager = activity.getWindowManager();
            if (windowManager != null) {
              rotation = windowManager
                      .getDefaultDisplay()
                      .getRotation();
            }
          }
        }
        // Emits the new 0 to 3 rotation value only when it differs from the last one.
        if (rotation != lastRotation) {
          lastRotation = rotation;
          if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("orientationChanged", lastRotation);
          }
        }
      }
    };
    // Without an orientation sensor the listener is kept but never enabled, and false is returned.
    if (orientationEventListener.canDetectOrientation()) {
      orientationEventListener.enable();
      return true;
    }
    return false;
  }

  @Override
  public String getName() {
    return NAME;
  }
}
