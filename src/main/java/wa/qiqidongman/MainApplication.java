/*
 * Sets up the application-wide ReactNativeHost and tells it which native packages to load. These
 * are the stock MainReactPackage plus an inline package that builds the nine Linj modules:
 * clipboard, crypto, data, fs, http, infos, notifications, ui and utils. Each module receives the
 * ReactApplicationContext that the host passes to createNativeModules, so all of them share one
 * context per React instance.
 */
package wa.qiqidongman;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

import linj.clipboard.LinjClipboardModule;
import linj.crypto.LinjCryptoModule;
import linj.data.LinjDataModule;
import linj.fs.LinjFsModule;
import linj.http.LinjHttpModule;
import linj.infos.LinjInfosModule;
import linj.notifications.LinjNotificationsModule;
import linj.ui.LinjUiModule;
import linj.utils.LinjUtilsModule;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Created once, together with the application. getReactNativeHost always returns this same host,
   * so every caller sees one React instance manager.
   */
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.<ReactPackage>asList(new MainReactPackage(), new ReactPackage() {
        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
          // Each call to createNativeModules builds fresh module objects bound to the context
          // passed in; none are reused across contexts.
          return Arrays.<NativeModule>asList(
              new LinjClipboardModule(reactContext),
              new LinjCryptoModule(reactContext),
              new LinjDataModule(reactContext),
              new LinjFsModule(reactContext),
              new LinjHttpModule(reactContext),
              new LinjInfosModule(reactContext),
              new LinjNotificationsModule(reactContext),
              new LinjUiModule(reactContext),
              new LinjUtilsModule(reactContext));
        }
      });
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Runs only after super.onCreate has finished. It hands ReactNativeFlipper the instance
    // manager of the shared host, which is the same one the activities use.
    ReactNativeFlipper.initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
  }
}
