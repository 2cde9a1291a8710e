/*
 * Converts binary data between three forms for JavaScript callers: arrays of byte values, blob
 * descriptors held by React Native's BlobModule, and UTF-8 strings. A blob descriptor is a map
 * with blobId, offset and size. Each exposed method runs synchronously on the calling JavaScript
 * thread and chains two private helpers. The first turns the input into a Java byte array and the
 * second turns that array into the output form. A null input or a null context gives null through
 * the whole chain, and releaseBlobData hands a descriptor's blobId back to BlobModule.release.
 */
package linj.data;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.blob.BlobModule;

import java.nio.charset.StandardCharsets;

@ReactModule(name = LinjDataModule.NAME)
public class LinjDataModule extends ReactContextBaseJavaModule {
  /**
   * Name under which the module is registered and looked up from JavaScript.
   */
  public static final String NAME = "LinjData";

  private ReactApplicationContext reactContext;

  public LinjDataModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableMap convertByteArrayToBlobData(ReadableArray arr) {
    // Stores a new blob whose descriptor the caller holds, and later passes to releaseBlobData.
    return convertBytesToBlobData(convertByteArrayToBytes(arr));
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray convertBlobDataToByteArray(ReadableMap blobData) {
    return convertBytesToByteArray(convertBlobDataToBytes(blobData));
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public String convertBlobDataToString(ReadableMap blobData) {
    byte[] bytes = convertBlobDataToBytes(blobData);
    // Always decodes as UTF-8; null when the blob data is null or the context is missing.
    return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public void releaseBlobData(ReadableMap blobData) {
    if (reactContext == null || blobData == null) return;

    BlobModule blobModule = reactContext.getNativeModule(BlobModule.class);
    blobModule.release(blobData.getString("blobId"));
  }

  private byte[] convertByteArrayToBytes(ReadableArray arr) {
    if (arr == null) return null;
    int size = arr.size();
    byte[] result = new byte[size];
    for (int i = 0; i < size; i++) {
      // Each element keeps only its low 8 bits, so 255 and -1 both become byte -1, and 256 becomes
      // 0.
      result[i] = (byte) arr.getInt(i);
    }
    return result;
  }

  private WritableArray convertBytesToByteArray(byte[] bytes) {
    if (bytes == null) return null;
    WritableArray array = Arguments.createArray();
    for (int i = 0; i < bytes.length; i++) {
      // Masking with 0xff maps a signed byte back into 0..255, so byte -1 is pushed as 255 and
      // values within 0..255 survive a round trip.
      array.pushInt(bytes[i] & 0xff);
    }
    return array;
  }

  private byte[] convertBlobDataToBytes(ReadableMap blobData) {
    if (reactContext == null || blobData == null) return null;

    BlobModule blobModule = reactContext.getNativeModule(BlobModule.class);
    String blobId = blobData.getString("blobId");
    int offset = blobData.getInt("offset");
    int size = blobData.getInt("size");

    // Asks BlobModule for only the slice starting at offset, so offset 4 with size 10 gives the
    // stored bytes 4 to 13.
    return blobModule.resolve(blobId, offset, size);
  }

  private WritableMap convertBytesToBlobData(byte[] bytes) {
    if (reactContext == null || bytes == null) return null;

    BlobModule blobModule = reactContext.getNativeModule(BlobModule.class);
    WritableMap result = Arguments.createMap();

    String blobId = blobModule.store(bytes);

    result.putString("blobId", blobId);
    result.putInt("offset", 0);
    result.putInt("size", bytes.length);
    result.putString("type", "application/octet-stream");
    // The creation time in milliseconds goes in as a double because the bridge map has no long
    // type.
    result.putDouble("lastModified", System.currentTimeMillis());

    return result;
  }
}
