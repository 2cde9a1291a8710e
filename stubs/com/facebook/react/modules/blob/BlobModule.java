// Stand-in for React Native's Android library (not served here): only the members this project calls.
package com.facebook.react.modules.blob;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Keeps byte arrays under ids, as JavaScript's blobs refer to them. */
public class BlobModule extends ReactContextBaseJavaModule {
  public static final String NAME = "BlobModule";

  private final Map<String, byte[]> blobs = new HashMap<>();

  public BlobModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  public synchronized String store(byte[] data) {
    String blobId = UUID.randomUUID().toString();
    blobs.put(blobId, data);
    return blobId;
  }

  /** The slice of size bytes from offset, or null for an unknown id. */
  public synchronized byte[] resolve(String blobId, int offset, int size) {
    byte[] data = blobs.get(blobId);
    // Always copies; React Native's returns the stored array when whole and reads size -1 as to
    // the end.
    return data == null ? null : Arrays.copyOfRange(data, offset, offset + size);
  }

  public synchronized void release(String blobId) {
    blobs.remove(blobId);
  }
}
