/*
 * Plays JavaScript's part for the tests. It reaches the host's context through the application and
 * launches MainActivity with window focus. It also builds bridge values from Java ones and moves
 * bytes in and out of blobs. Its call and rejection helpers turn a Promise into a blocking call:
 * the helper idles the main looper, then waits up to ten seconds.
 */
package wa.qiqidongman;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.blob.BlobModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** The JavaScript side of the tests: the running host's modules, plain values and Promises. */
public final class TestHost {
  /**
   * Read through the application's host, so it is the same context that the running modules were
   * created with.
   */
  public static ReactApplicationContext context() {
    return ((ReactApplication) RuntimeEnvironment.getApplication())
        .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
  }

  public static <T extends NativeModule> T module(Class<T> moduleClass) {
    return context().getNativeModule(moduleClass);
  }

  public static MainActivity launch() {
    // setup runs create, start and resume, so onResume reports the activity to the host; window
    // focus is set as well.
    return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
  }

  public static void idleMainLooper() {
    // Runs every task posted to the main looper so far; Robolectric's paused looper does not run
    // them by itself.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A map from keys and values; numbers arrive as doubles, as from JavaScript. */
  public static WritableMap map(Object... keysAndValues) {
    WritableMap map = Arguments.createMap();
    // Reads the arguments in key-then-value pairs; an odd count throws
    // ArrayIndexOutOfBoundsException at the last key.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      String key = (String) keysAndValues[i];
      Object value = keysAndValues[i + 1];
      // Numbers become doubles, for example 2 becomes 2.0. Any other value, null included, is put
      // as an array, and a value of another type throws ClassCastException.
      if (value instanceof String) map.putString(key, (String) value);
      else if (value instanceof Number) map.putDouble(key, ((Number) value).doubleValue());
      else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
      else if (value instanceof ReadableMap) map.putMap(key, (ReadableMap) value);
      else map.putArray(key, (ReadableArray) value);
    }
    return map;
  }

  public static WritableArray array(Object... values) {
    WritableArray array = Arguments.createArray();
    for (Object value : values) {
      // Unlike in map, Integer stays an int here; other numbers fall through to the String cast
      // and throw.
      if (value instanceof Integer) array.pushInt((Integer) value);
      else if (value instanceof ReadableMap) array.pushMap((ReadableMap) value);
      else array.pushString((String) value);
    }
    return array;
  }

  public static WritableArray bytes(byte[] data) {
    WritableArray array = Arguments.createArray();
    // Masks each signed byte to 0..255, so -1 goes in as 255.
    for (byte b : data) array.pushInt(b & 0xff);
    return array;
  }

  public static byte[] bytes(ReadableArray array) {
    byte[] data = new byte[array.size()];
    // Narrowing back to a byte turns 255 into -1 again, undoing the mask in bytes(byte[]).
    for (int i = 0; i < data.length; i++) data[i] = (byte) array.getInt(i);
    return data;
  }

  public static WritableMap blob(byte[] data) {
    // Goes through the app's own LinjDataModule, so the blob is stored the way the app stores it.
    return module(linj.data.LinjDataModule.class).convertByteArrayToBlobData(bytes(data));
  }

  public static byte[] bytes(ReadableMap blobData) {
    // Reads the slice that a blob map names; an unknown blobId gives null.
    return module(BlobModule.class).resolve(blobData.getString("blobId"), blobData.getInt("offset"), blobData.getInt("size"));
  }

  /** Calls an async method as JavaScript does and awaits what its Promise resolves with. */
  public static Object call(Consumer<Promise> method) throws InterruptedException {
    Result result = new Result();
    // The module may settle the Promise during this call or later from another thread; either way,
    // get waits for it.
    method.accept(result);
    return result.get();
  }

  /** Calls an async method and gives the message that its Promise rejects with. */
  public static String rejection(Consumer<Promise> method) throws InterruptedException {
    Result result = new Result();
    method.accept(result);
    return result.rejected();
  }

  /** A Promise that JavaScript awaits; the main looper runs first, as it would meanwhile. */
  private static class Result implements Promise {
    /**
     * The first settlement counts the latch down; later ones change the fields but not the latch.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private Object value;
    private String rejection;

    @Override
    public void resolve(Object value) {
      this.value = value;
      done.countDown();
    }

    @Override
    public void reject(String code, String message) {
      // String.valueOf turns a null message into "null", so a rejection is never mistaken for a
      // resolve.
      rejection = String.valueOf(message);
      done.countDown();
    }

    @Override
    public void reject(String code, Throwable throwable) {
      // Only the throwable's message is kept; the code is dropped here and in the other reject.
      reject(code, throwable.getMessage());
    }

    private void settle() throws InterruptedException {
      // Idles first, because a module may post its settlement to the main looper, which runs on
      // this test thread; without this, await would time out.
      idleMainLooper();
      assertTrue("Promise not settled", done.await(10, TimeUnit.SECONDS));
    }

    Object get() throws InterruptedException {
      settle();
      // A rejection fails the test with its message instead of returning a value.
      if (rejection != null) throw new AssertionError("rejected: " + rejection);
      return value;
    }

    String rejected() throws InterruptedException {
      settle();
      if (rejection == null) throw new AssertionError("resolved: " + value);
      return rejection;
    }
  }
}
