/*
 * Nothing is asserted. The names print in the order the packages registered their modules, because
 * the context keeps them in insertion order.
 */
package wa.qiqidongman;

import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android does and prints the native modules that the running host holds. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
  @Test
  public void start() {
    Robolectric.buildActivity(MainActivity.class).setup();
    for (NativeModule module : TestHost.context().getNativeModules()) {
      System.out.println(module.getName());
    }
  }
}
