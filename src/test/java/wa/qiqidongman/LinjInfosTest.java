/*
 * Robolectric tests for the device, package, carrier and storage info maps. Before each read, the
 * values are planted through secure settings or Robolectric shadows. Each key is then compared
 * with the platform value or the planted value.
 */
package wa.qiqidongman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.ReadableMap;

import linj.infos.LinjInfosModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class LinjInfosTest {
  private final LinjInfosModule infos = TestHost.module(LinjInfosModule.class);
  private final Context app = RuntimeEnvironment.getApplication();

  @Test
  public void deviceInfo() {
    // ANDROID_ID is planted first so that the module's value can be compared exactly.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    ReadableMap device = infos.getDeviceInfo();
    assertEquals(Build.MODEL, device.getString("model"));
    assertEquals(Build.FINGERPRINT, device.getString("fingerprint"));
    assertEquals(Build.SUPPORTED_ABIS[0], device.getArray("supportedABIs").getString(0));
    // Must match the SDK level the Robolectric runner emulates.
    assertEquals(35, device.getInt("sdkVersion"));
    assertEquals("a1b2c3", device.getString("ANDROID_ID"));
  }

  @Test
  public void packageInfoWithSignatureSha256() throws Exception {
    // Arbitrary bytes installed as the package's only signature. The module's sig must be their
    // SHA-256 in hex.
    byte[] certificate = {0x30, 0x03, 0x02, 0x01, 0x07};
    PackageManager packageManager = app.getPackageManager();
    shadowOf(packageManager).getInternalMutablePackageInfo("wa.qiqidongman").signatures =
        new Signature[] {new Signature(certificate)};
    ReadableMap info = infos.getPackageInfo();
    assertEquals("wa.qiqidongman", info.getString("bundleId"));
    assertEquals("wa.qiqidongman", info.getString("packageName"));
    assertEquals(1, info.getInt("versionCode"));
    assertEquals("1.0", info.getString("versionName"));
    // readableVersion differs from versionName here (1.0.1 against 1.0), so it is not simply a
    // copy of it.
    assertEquals("1.0.1", info.getString("readableVersion"));
    byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(certificate);
    // %064x on a non-negative BigInteger gives 64 lowercase hex digits and keeps the leading zeros
    // that toString(16) would drop.
    assertEquals(String.format("%064x", new BigInteger(1, sha256)), info.getString("sig"));
  }

  @Test
  public void carrierInfo() {
    ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
    telephony.setSimState(TelephonyManager.SIM_STATE_READY);
    telephony.setSimOperatorName("Qi Mobile");
    telephony.setNetworkCountryIso("cn");
    // Operator and country are plain strings compared as planted.
    telephony.setNetworkOperator("46000");
    // Two modems with slot 1 absent show that sim2State comes from slot index 1, while simState
    // reflects the default READY state.
    telephony.setActiveModemCount(2);
    telephony.setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
    ReadableMap carrier = infos.getCarrierInfo();
    assertEquals(TelephonyManager.SIM_STATE_READY, carrier.getInt("simState"));
    assertEquals("Qi Mobile", carrier.getString("simOperatorName"));
    assertEquals("cn", carrier.getString("networkCountry"));
    assertEquals("46000", carrier.getString("networkOperator"));
    assertEquals(2, carrier.getInt("activeModemCount"));
    assertEquals(TelephonyManager.SIM_STATE_ABSENT, carrier.getInt("sim2State"));
    // Country keys exist for both slots, numbered from 1.
    assertTrue(carrier.hasKey("network1Country") && carrier.hasKey("network2Country"));
  }

  @Test
  public void storageInfo() {
    // Plants 100 total, 40 free and 30 available blocks on the files directory. The module reports
    // bytes as doubles, block count times ShadowStatFs.BLOCK_SIZE; for example, total is 100 ×
    // BLOCK_SIZE.
    ShadowStatFs.registerStats(app.getFilesDir(), 100, 40, 30);
    ReadableMap storage = infos.getStorageInfo();
    assertEquals(30.0 * ShadowStatFs.BLOCK_SIZE, storage.getDouble("available"), 0);
    assertEquals(40.0 * ShadowStatFs.BLOCK_SIZE, storage.getDouble("free"), 0);
    assertEquals(100.0 * ShadowStatFs.BLOCK_SIZE, storage.getDouble("total"), 0);
  }
}
