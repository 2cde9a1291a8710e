/*
 * Tests LinjUtilsModule from the running host against activities that Robolectric launches:
 * exiting and restarting, key events, intents built from bridge maps, image resizing and settings
 * reads. Each test launches MainActivity through TestHost so the module has a front activity. It
 * then idles the main looper so that posted work runs before the checks read the result from the
 * activity's shadow. Calls that end in System.exit run under a temporary SecurityManager, which
 * records the state at that moment and throws to stop the exit.
 */
package wa.qiqidongman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wa.qiqidongman.TestHost.array;
import static wa.qiqidongman.TestHost.call;
import static wa.qiqidongman.TestHost.map;
import static wa.qiqidongman.TestHost.rejection;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.view.KeyEvent;

import linj.utils.LinjUtilsModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinjUtilsTest {
  /**
   * Taken from the host's context when each test instance is built, so the module exists before
   * any activity is launched.
   */
  private final LinjUtilsModule utils = TestHost.module(LinjUtilsModule.class);

  /** Runs the exit, with System.exit stopped; gives what had happened by then. */
  private static String exit(Runnable call, Activity activity) {
    // A one-slot array lets the anonymous SecurityManager pass what it saw back to this method.
    String[] seen = {null};
    System.setSecurityManager(new SecurityManager() {
      // Allows every other check, including the reset to null in finally, which would otherwise be
      // refused.
      @Override
      public void checkPermission(Permission permission) {
      }

      @Override
      public void checkExit(int status) {
        // Records the state at the moment of exit, for example "finishing true, started null" when
        // nothing was started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        seen[0] = "finishing " + activity.isFinishing() + ", started " + (started == null ? null : started.getComponent().getClassName());
        // Throwing here stops the exit, so the test JVM keeps running.
        throw new SecurityException("exit");
      }
    });
    // The exit may come during the call or from work posted to the main looper, so both run inside
    // the try.
    try {
      call.run();
      TestHost.idleMainLooper();
    } catch (SecurityException expected) {
    } finally {
      // Reset even when no exit happened, so later tests run without the manager; seen[0] then
      // stays null.
      System.setSecurityManager(null);
    }
    return seen[0];
  }

  @Test
  public void exitAppAndRestartApp() {
    Activity activity = TestHost.launch();
    assertEquals("finishing true, started null", exit(utils::exitApp, activity));
    activity = TestHost.launch();
    // restartApp must start the launcher activity before exiting, while exitApp starts none.
    assertEquals("finishing true, started " + MainActivity.class.getName(), exit(utils::restartApp, activity));
  }

  @Test
  public void restartActivityAndMoveTaskToBack() {
    Activity activity = TestHost.launch();
    utils.restartActivity();
    TestHost.idleMainLooper();
    assertTrue(activity.isFinishing());
    // The activity is restarted with its own intent, so the same Intent object comes back.
    assertEquals(activity.getIntent(), shadowOf(activity).getNextStartedActivity());
    activity = TestHost.launch();
    utils.moveTaskToBack();
    TestHost.idleMainLooper();
    assertTrue(shadowOf(activity).isTaskMovedToBack());
  }

  @Test
  public void sendKeyEventToTheWindowAndInjectOne() throws Exception {
    Activity activity = TestHost.launch();
    // Down then up makes a full back press, which the check below expects to finish the activity.
    utils.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    utils.sendKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
    TestHost.idleMainLooper();
    assertTrue(activity.isFinishing());
    Throwable[] failure = {null};
    // Runs off the main thread, as a JavaScript call would; any exception lands in failure[0]
    // through the handler.
    Thread js = new Thread(() -> utils.simulateKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
    js.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
    js.start();
    // Waits at most ten seconds before checking.
    js.join(10000);
    assertEquals(null, failure[0]);
  }

  @Test
  public void sendIntentFromMap() throws Exception {
    // With no activity launched yet, sendIntent rejects with this message.
    assertEquals("Get Current Activity Failed", rejection(p -> utils.sendIntent(map(), p)));
    Activity activity = TestHost.launch();
    // TestHost.map turns numbers into doubles, so the flags and the extra n test the module's
    // conversions; n is read back as 2.0.
    call(p -> utils.sendIntent(map("packageName", "com.example", "className", "com.example.Viewer", "action", Intent.ACTION_VIEW,
        "data", "content://x/1", "mime", "image/png", "categories", array(Intent.CATEGORY_DEFAULT),
        "extras", array(map("key", "s", "value", "v"), map("key", "b", "value", true), map("key", "n", "value", 2)),
        "flags", Intent.FLAG_ACTIVITY_NEW_TASK), p));
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.example.Viewer", intent.getComponent().getClassName());
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("content://x/1", intent.getDataString());
    assertEquals("image/png", intent.getType());
    assertTrue(intent.hasCategory(Intent.CATEGORY_DEFAULT));
    assertEquals("v", intent.getStringExtra("s"));
    assertTrue(intent.getBooleanExtra("b", false));
    assertEquals(2.0, intent.getDoubleExtra("n", 0), 0);
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
  }

  @Test
  public void resizeImageToJpeg() throws Exception {
    File source = File.createTempFile("source", ".png"), target = File.createTempFile("target", ".jpg");
    try (FileOutputStream out = new FileOutputStream(source)) {
      // A blank 400x300 PNG serves as the source image.
      Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // Expects exactly 100x100 output as JPEG at quality 80; the decode below reads only the
    // bounds, not the pixels.
    assertTrue(utils.resizeImage(source.getPath(), 100, 100, 80, target.getPath()));
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(target.getPath(), options);
    assertEquals("image/jpeg 100x100", options.outMimeType + " " + options.outWidth + "x" + options.outHeight);
    // Keeping the source size still succeeds.
    assertTrue(utils.resizeImage(source.getPath(), 400, 300, 80, target.getPath()));
    // Text in place of an image makes decoding fail, and resizeImage must then return false rather
    // than throw.
    Files.writeString(source.toPath(), "no image");
    assertFalse(utils.resizeImage(source.getPath(), 100, 100, 80, target.getPath()));
  }

  @Test
  public void globalAndSecureSettings() {
    // Before any launch, a global setting is expected to read as -1.
    assertEquals(-1, utils.getGlobalSettings("adb_enabled"));
    TestHost.launch();
    Settings.Global.putInt(TestHost.context().getContentResolver(), "adb_enabled", 1);
    Settings.Secure.putInt(TestHost.context().getContentResolver(), "qi_setting", 5);
    assertEquals(1, utils.getGlobalSettings("adb_enabled"));
    assertEquals(5, utils.getSecureSettings("qi_setting"));
    // A secure setting that was never written reads as 0.
    assertEquals(0, utils.getSecureSettings("unset_setting"));
  }
}
