/*
 * Robolectric tests for the UI module. They cover night mode, decor view geometry, bar colors and
 * flags, cutout mode, rotation, requested orientation and the orientation listener. Most calls act
 * on the current activity, so tests start one with TestHost.launch first. Results are read back
 * from the activity window, the default Display or events captured from a registered device event
 * emitter.
 */
package wa.qiqidongman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wa.qiqidongman.TestHost.call;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import linj.ui.LinjUiModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinjUiTest {
  private final LinjUiModule ui = TestHost.module(LinjUiModule.class);

  /**
   * The default display, whose rotation the tests change through its shadow.
   */
  private static Display display() {
    return RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
  }

  @Test
  public void uiModeReportsNight() {
    RuntimeEnvironment.setQualifiers("+night");
    // Masking with 0x30 keeps Configuration's night bits: 0x20 is night and 0x10 is not night.
    assertEquals(0x20, ui.getUiMode() & 0x30);
    RuntimeEnvironment.setQualifiers("+notnight");
    assertEquals(0x10, ui.getUiMode() & 0x30);
  }

  @Test
  public void decorViewLocationsAndCutoutInsets() {
    // With no activity there is no decor view, so the result is null.
    assertNull(ui.getDecorViewLocations());
    View decor = TestHost.launch().getWindow().getDecorView();
    ReadableMap locations = ui.getDecorViewLocations();
    // The display width comes from the physical size of the display mode, and the scale comes from
    // the density.
    assertEquals(display().getMode().getPhysicalWidth(), locations.getMap("display").getInt("width"));
    assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density,
        locations.getMap("display").getDouble("scale"), 0.001);
    assertEquals(decor.getWidth(), locations.getMap("view").getInt("width"));
    assertEquals(decor.getHeight(), locations.getMap("view").getInt("height"));
    // The status bar height equals the top of the reported frame.
    assertEquals(locations.getMap("frame").getInt("top"), locations.getInt("statusBarHeight"));
    // The emulated window has no cutout, so the insets are null.
    assertNull(ui.getDisplayCutoutInsets());
  }

  @Test
  public void systemBarsFlagsAndCutoutModeLandOnTheWindow() throws Exception {
    Activity activity = TestHost.launch();
    // Strings that are not colors make the promise reject.
    TestHost.rejection(p -> ui.setStatusBarBackgroundColorAsync("x", p));
    TestHost.rejection(p -> ui.setNavigationBarBackgroundColorAsync("x", p));
    call(p -> ui.setStatusBarBackgroundColorAsync("#112233", p));
    call(p -> ui.setNavigationBarBackgroundColorAsync("#445566", p));
    call(p -> ui.setSystemUiVisibilityAsync(View.SYSTEM_UI_FLAG_FULLSCREEN, p));
    call(p -> ui.setCutoutModeAsync(1, p));
    // Colors parse with full alpha, so #112233 becomes 0xFF112233.
    assertEquals(0xFF112233, activity.getWindow().getStatusBarColor());
    assertEquals(0xFF445566, activity.getWindow().getNavigationBarColor());
    assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, activity.getWindow().getDecorView().getSystemUiVisibility());
    assertEquals(1, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
  }

  @Test
  public void rotationAndRequestedOrientation() throws Exception {
    shadowOf(display()).setRotation(Surface.ROTATION_90);
    // Rotation is read from the display itself, so it works before any activity is launched.
    assertEquals(Surface.ROTATION_90, ui.getRotation());
    Activity activity = TestHost.launch();
    // Both the sync and the async variant pass the value straight to setRequestedOrientation.
    ui.setOrientation(0);
    assertEquals(0, activity.getRequestedOrientation());
    call(p -> ui.setOrientationAsync(1, p));
    assertEquals(1, activity.getRequestedOrientation());
  }

  @Test
  public void orientationListenerEmitsNewRotation() {
    TestHost.launch();
    // Without a registered accelerometer the listener cannot start and returns false.
    assertFalse(ui.startOrientationListener());
    ShadowSensorManager sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    sensors.addSensor(accelerometer);
    List<String> events = new ArrayList<>();
    // Stands in for the JS event emitter, recording each emission as "name data".
    TestHost.context().registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
        (name, data) -> events.add(name + " " + data));
    assertTrue(ui.startOrientationListener());
    shadowOf(display()).setRotation(Surface.ROTATION_90);
    // A sensor event makes the module check the display rotation. ROTATION_90 has the value 1, so
    // orientationChanged is emitted with 1.
    sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).build());
    assertEquals(List.of("orientationChanged 1"), events);
  }
}
