/*
 * Exposes synchronous React Native methods that snapshot device, app package, carrier and storage
 * details into maps for JavaScript. Each method reads straight from the Android context or Build
 * constants on the calling thread and keeps no state between calls; the one shared helper turns
 * the app signature digest into lowercase hex.
 */
package linj.infos;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@ReactModule(name = LinjInfosModule.NAME)
public class LinjInfosModule extends ReactContextBaseJavaModule {
  public static final String NAME = "LinjInfos";

  private final ReactApplicationContext reactContext;

  public LinjInfosModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Blocking synchronous methods return their value directly to JavaScript instead of through a
   * promise, so each getter here runs while the JS thread waits.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableMap getDeviceInfo() {
    WritableMap map = Arguments.createMap();
    map.putString("board", Build.BOARD);
    map.putString("bootloader", Build.BOOTLOADER);
    map.putString("brand", Build.BRAND);
    map.putString("device", Build.DEVICE);
    map.putString("display", Build.DISPLAY);
    map.putString("fingerprint", Build.FINGERPRINT);
    map.putString("hardware", Build.HARDWARE);
    map.putString("host", Build.HOST);
    map.putString("id", Build.ID);
    map.putString("manufacturer", Build.MANUFACTURER);
    map.putString("model", Build.MODEL);
    map.putString("product", Build.PRODUCT);
    map.putString("type", Build.TYPE);
    map.putString("user", Build.USER);
    map.putString("tags", Build.TAGS);
    map.putString("radioVersion", Build.getRadioVersion());
    WritableArray supportedABIs = Arguments.createArray();
    for(String a : Build.SUPPORTED_ABIS) {
      supportedABIs.pushString(a);
    }
    map.putArray("supportedABIs", supportedABIs);
    map.putString("systemVersion", Build.VERSION.RELEASE);
    map.putInt("sdkVersion", Build.VERSION.SDK_INT);
    map.putString("incremental", Build.VERSION.INCREMENTAL);
    map.putString("ANDROID_ID", Settings.Secure.getString(reactContext.getContentResolver(), Settings.Secure.ANDROID_ID));
    return map;
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableMap getPackageInfo() {
    try {
      String name = reactContext.getPackageName();
      // GET_SIGNATURES is what fills pkgInfo.signatures, which the sig field reads below.
      PackageInfo pkgInfo = reactContext.getPackageManager().getPackageInfo(name, PackageManager.GET_SIGNATURES);
      WritableMap map = Arguments.createMap();
      map.putString("installer", reactContext.getPackageManager().getInstallerPackageName(name));
      map.putString("bundleId", name);
      map.putString("packageName", pkgInfo.packageName);
      int vc;
      // From P onward the long version code is cast to int, dropping its upper 32 bits.
      // readableVersion joins name and code: versionName 1.2.3 with code 45 gives 1.2.3.45.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) vc = (int)pkgInfo.getLongVersionCode();
      else vc = pkgInfo.versionCode;
      map.putInt("versionCode", vc);
      map.putString("versionName", pkgInfo.versionName);
      map.putString("readableVersion", pkgInfo.versionName + "." + vc);
      // Install and update times are milliseconds since the epoch, stored as doubles because the
      // bridge map has no long type.
      map.putDouble("firstInstallTime", pkgInfo.firstInstallTime);
      map.putDouble("lastUpdateTime", pkgInfo.lastUpdateTime);
      Signature[] sig = pkgInfo.signatures;
      try {
        // Only the first signature is fingerprinted: the SHA-256 of its encoded bytes as 64 hex
        // characters, or the raw bytes in hex if SHA-256 is unavailable.
        byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(sig[0].toByteArray());
        map.putString("sig", convertBytesToHexString(sha256));
      } catch(NoSuchAlgorithmException e) {
        map.putString("sig", convertBytesToHexString(sig[0].toByteArray()));
      }
      return map;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      // A missing package yields null instead of a map.
      return null;
    }
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableMap getCarrierInfo() {
    WritableMap map = Arguments.createMap();
    TelephonyManager manager = (TelephonyManager)reactContext.getSystemService(Context.TELEPHONY_SERVICE);
    // Without a telephony service the map comes back empty.
    if (manager != null) {
      map.putInt("simState", manager.getSimState());
      map.putString("simCountry", manager.getSimCountryIso());
      map.putString("simOperator", manager.getSimOperator());
      map.putString("simOperatorName", manager.getSimOperatorName());
      map.putInt("phoneType", manager.getPhoneType());
      map.putString("networkCountry", manager.getNetworkCountryIso());
      map.putString("networkOperator", manager.getNetworkOperator());
      map.putString("networkOperatorName", manager.getNetworkOperatorName());
      // On R and later, per-slot entries with one-based keys are added: two modems give sim1State,
      // sim2State, network1Country and network2Country beside activeModemCount.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        int c = manager.getActiveModemCount();
        map.putInt("activeModemCount", c);
        for (int i = 0; i < c; i++) {
          map.putInt("sim" + (i + 1) + "State", manager.getSimState(i));
          map.putString("network" + (i + 1) + "Country", manager.getNetworkCountryIso(i));
        }
      }
    }
    return map;
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableMap getStorageInfo() {
    WritableMap map = Arguments.createMap();
    // Measured on the file system holding the app's private files directory; available counts
    // bytes usable by the app, while free also includes blocks reserved for the system.
    StatFs fs = new StatFs(reactContext.getFilesDir().getAbsolutePath());
    map.putDouble("available", fs.getAvailableBytes());
    map.putDouble("free", fs.getFreeBytes());
    map.putDouble("total", fs.getTotalBytes());
    return map;
  }

  /**
   * Emits two characters per byte, high nibble first. The & 0xFF turns the signed byte into 0..255
   * so the shifted value can index the table: byte -81 becomes 175, split into 10 and 15, giving
   * "af".
   */
  private String convertBytesToHexString(byte[] bytes) {
    final char[] hexCode = "0123456789abcdef".toCharArray();
    int len = bytes.length;
    char[] out = new char[len << 1];
    for (int i = 0, j = 0; i < len; i++) {
      int v = bytes[i] & 0xFF;
      out[j++] = hexCode[v >>> 4];
      out[j++] = hexCode[v & 0x0F];
    }
    return new String(out);
  }
}
