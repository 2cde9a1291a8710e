/*
 * Checks that one launch gives the host exactly these modules, in this insertion order. It also
 * checks that the resumed activity is the context's current one.
 */
package wa.qiqidongman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void theAppStartsTheHostWithTheNineModulesAndTheLauncherActivityInFront() {
    MainActivity activity = TestHost.launch();
    ReactApplicationContext context = TestHost.context();
    List<String> names = new ArrayList<>();
    for (NativeModule module : context.getNativeModules()) names.add(module.getName());
    assertEquals(Arrays.asList("BlobModule", "LinjClipboard", "LinjCrypto", "LinjData", "LinjFs", "LinjHttp",
        "LinjInfos", "LinjNotifications", "LinjUi", "LinjUtils"), names);
    // Set by onResume through the host, so a launch without setup would leave it null.
    assertSame(activity, context.getCurrentActivity());
  }
}
