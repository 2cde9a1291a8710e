/*
 * Exposes device and app controls to React Native JavaScript through one native module. Most
 * methods are blocking synchronous calls. The app-lifecycle methods read the current Activity and
 * post their work to the UI thread, so they return before that work runs; the key, image and
 * settings methods run on the calling thread. sendIntent alone is asynchronous and reports through
 * a Promise. Each method that needs an Activity does nothing, returns -1 or rejects when none is
 * current.
 */
package linj.utils;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.module.annotations.ReactModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@ReactModule(name = LinjUtilsModule.NAME)
public class LinjUtilsModule extends ReactContextBaseJavaModule {
  /**
   * Used by both the annotation and getName, so the JavaScript side finds the module under this
   * one string.
   */
  public static final String NAME = "LinjUtils";

  /**
   * Kept so the current Activity, package manager and package name are looked up at call time,
   * because the Activity can change while the module lives.
   */
  private final ReactApplicationContext reactContext;

  public LinjUtilsModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public void exitApp() {
    // The work is posted to the UI thread, so the JavaScript caller returns at once and cannot
    // learn whether an Activity was present.
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Activity curActivity = reactContext.getCurrentActivity();
        if (curActivity != null) {
          // finishAffinity closes this activity and those below it in the task that share its
          // affinity, and System.exit(0) then ends the whole process.
          curActivity.finishAffinity();
          System.exit(0);
        }
      }
    });
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public void restartApp() {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Activity curActivity = reactContext.getCurrentActivity();
        if (curActivity != null) {
          // The launch intent is read before anything is finished. The new activity is started
          // before System.exit ends the current process.
          Intent intent = reactContext.getPackageManager().getLaunchIntentForPackage(reactContext.getPackageName());
          curActivity.finishAffinity();
          curActivity.startActivity(intent);
          System.exit(0);
        }
      }
    });
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public void restartActivity() {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Activity curActivity = reactContext.getCurrentActivity();
        if (curActivity != null) {
          // Reuses the intent that launched this activity, so the new instance gets the same
          // action, data and extras.
          Intent intent = curActivity.getIntent();
          curActivity.finish();
          curActivity.startActivity(intent);
        }
      }
    });
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public void moveTaskToBack() {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Activity curActivity = reactContext.getCurrentActivity();
        if (curActivity != null) {
          // With false, the task moves to the back only when this activity is the root of its
          // task.
          curActivity.moveTaskToBack(false);
        }
      }
    });
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public void sendKeyEvent(int action, int keyCode) {
    Activity curActivity = reactContext.getCurrentActivity();
    if (curActivity != null) {
      KeyEvent key = new KeyEvent(action, keyCode);
      // The connection is bound to the window's decor view, so the key goes to this activity's
      // view hierarchy.
      BaseInputConnection connection = new BaseInputConnection(curActivity.getWindow().getDecorView(), true);
      connection.sendKeyEvent(key);
    }
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public void simulateKeyEvent(int action, int keyCode) {
    KeyEvent key = new KeyEvent(action, keyCode);
    Instrumentation instrumentation = new Instrumentation();
    // sendKeySync waits until the event has been handled. The event is not tied to a particular
    // activity's view, unlike the connection used in sendKeyEvent.
    instrumentation.sendKeySync(key);
  }

  @ReactMethod
  public void sendIntent(ReadableMap intentData, Promise promise) {
    Activity activity = reactContext.getCurrentActivity();
    if (activity == null) {
      promise.reject("Error", "Get Current Activity Failed");
      return;
    }

    try {
      Intent intent = new Intent();

      String packageName = intentData.getString("packageName");
      if (packageName != null && !packageName.equals("")) {
        String className = intentData.getString("className");
        if (className != null && !className.equals("")) {
          // With a class name the intent is explicit. With only a package name, resolution is
          // limited to that package.
          intent.setClassName(packageName, className);
        } else {
          intent.setPackage(packageName);
        }
      }

      String action = intentData.getString("action");
      if (action != null && !action.equals("")) {
        intent.setAction(action);
      }
      String data = intentData.getString("data");
      if (data != null && !data.equals("")) {
        intent.setData(Uri.parse(data));
      }
      String identifier = intentData.getString("identifier");
      if (identifier != null && !identifier.equals("")) {
        // setIdentifier exists only from Android API level 29.
        intent.setIdentifier(identifier);
      }
      String mime = intentData.getString("mime");
      if (mime != null && !mime.equals("")) {
        // setData and setType each clear the other, so setDataAndType is used to keep the data
        // parsed above. With no data, only the type is set.
        intent.setDataAndType(intent.getData(), mime);
      }

      ReadableArray categories = intentData.getArray("categories");
      if (categories != null) {
        int j = categories.size();
        for (int i = 0; i < j; i++) {
          String category = categories.getString(i);
          if (category != null && !category.equals("")) {
            intent.addCategory(category);
          }
        }
      }

      ReadableArray extras = intentData.getArray("extras");
      if (extras != null) {
        int j = extras.size();
        for (int i = 0; i < j; i++) {
          ReadableMap extra = extras.getMap(i);
          if (extra != null) {
            String key = extra.getString("key");
            if (key != null && !key.equals("")) {
              // Numbers always become double extras; for example, 5 is stored as 5.0, so receivers
              // must read it with getDoubleExtra. Null, map and array values are skipped.
              switch (extra.getType("value")) {
                case String:
                  intent.putExtra(key, extra.getString("value"));
                  break;
                case Boolean:
                  intent.putExtra(key, extra.getBoolean("value"));
                  break;
                case Number:
                  intent.putExtra(key, extra.getDouble("value"));
                  break;
                default:
                  break;
              }
            }
          }
        }
      }

      if (intentData.hasKey("flags")) {
        // setFlags replaces any flags already on the intent rather than adding to them.
        intent.setFlags(intentData.getInt("flags"));
      }

      activity.startActivity(intent);
      promise.resolve(null);
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("Error", e.getMessage());
    }
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public boolean resizeImage(String filePath, int width, int height, int quality, String targetPath) {
    try {
      FileInputStream input = new FileInputStream(new File(filePath));
      Bitmap old_bitmap = BitmapFactory.decodeStream(input);
      input.close();
      if (old_bitmap == null) {
        return false;
      }

      int bm_width = old_bitmap.getWidth();
      int bm_height = old_bitmap.getHeight();

      // Crop the centre to the target aspect ratio, then scale to the target width
      float bmScale = (float)bm_width / (float)bm_height;
      float tScale = (float)width / (float)height;

      int offsetX = 0;
      int offsetY = 0;
      // Example: a 4000x3000 source resized to 800x800 gives bmScale 1.33, which is greater than
      // tScale 1.0. bm_width becomes 3000 and offsetX becomes 500, and scaling by 800/3000 yields
      // an 800x800 output.
      if (bmScale > tScale) {
        bm_width = (int)(bm_height * tScale);
        offsetX = (old_bitmap.getWidth() - bm_width) / 2;
      } else if (bmScale < tScale) {
        bm_height = (int)(bm_width / tScale);
        offsetY = (old_bitmap.getHeight() - bm_height) / 2;
      }

      // Scaling uses the width only; the output height follows from the cropped region already
      // having the target aspect ratio.
      float scale = ((float)width) / bm_width;

      Matrix matrix = new Matrix();
      matrix.postScale(scale, scale);
      Bitmap bitmap = Bitmap.createBitmap(old_bitmap, offsetX, offsetY, bm_width, bm_height, matrix, true);
      // createBitmap gives back the source itself when nothing is cropped or scaled; the source is
      // freed only when a separate copy was made.
      if (bitmap != old_bitmap) {
        old_bitmap.recycle();
      }

      File targetFile = new File(targetPath);
      // If the file already exists, the output stream below truncates it.
      targetFile.createNewFile();
      FileOutputStream out = new FileOutputStream(targetFile);
      // The output is always JPEG, whatever extension targetPath has. quality runs from 0 to 100.
      bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
      out.close();
      bitmap.recycle();

      return true;
    } catch (Exception e) {
      return false;
    }
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public int getGlobalSettings(String name) {
    Activity curActivity = reactContext.getCurrentActivity();
    if (curActivity != null) {
      // A setting that is absent reads as 0, so -1 signals a missing Activity unless the setting
      // itself stores -1.
      return Settings.Global.getInt(curActivity.getContentResolver(), name, 0);
    } else {
      return -1;
    }
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public int getSecureSettings(String name) {
    Activity curActivity = reactContext.getCurrentActivity();
    if (curActivity != null) {
      // Same convention as getGlobalSettings, but reads the secure settings table.
      return Settings.Secure.getInt(curActivity.getContentResolver(), name, 0);
    } else {
      return -1;
    }
  }
}
