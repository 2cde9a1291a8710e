/*
 * Exposes the Android system clipboard to React Native JavaScript as a module with two blocking
 * calls: one sets plain text as the primary clip and one reads the first item of the primary clip
 * back as a string.
 */
package linj.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = LinjClipboardModule.NAME)
public class LinjClipboardModule extends ReactContextBaseJavaModule {
    public static final String NAME = "LinjClipboard";

    private final ReactApplicationContext reactContext;

    public LinjClipboardModule(ReactApplicationContext reactContext) {
      super(reactContext);
      this.reactContext = reactContext;
    }
    
    /**
     * JavaScript gets control back only after the clip is set, and the new clip replaces any
     * previous primary clip.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void setString(String string) {
        ((ClipboardManager) reactContext.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", string));
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getString() {
        // An empty clipboard, or an item without text, reads as null.
        ClipData clip = ((ClipboardManager) reactContext.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Only the first item is read, so text in any later items of the clip is ignored.
        CharSequence text = clip == null ? null : clip.getItemAt(0).getText();
        return text == null ? null : text.toString();
    }

    @Override
    public String getName() {
        return NAME;
    }
}
