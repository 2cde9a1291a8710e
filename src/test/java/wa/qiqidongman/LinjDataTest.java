/*
 * Robolectric tests for the data module. They convert bytes between bridge arrays and blob maps,
 * decode a blob as UTF-8 text and release blobs, including the null cases.
 */
package wa.qiqidongman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static wa.qiqidongman.TestHost.array;
import static wa.qiqidongman.TestHost.bytes;

import com.facebook.react.bridge.ReadableMap;

import linj.data.LinjDataModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LinjDataTest {
  @Test
  public void byteArrayToBlobAndBackToStringThenRelease() {
    LinjDataModule data = TestHost.module(LinjDataModule.class);
    // 128 and 255 come back as the signed bytes -128 and -1, so the values wrap and are not
    // clamped. The size is a byte count, 4 here.
    ReadableMap blob = data.convertByteArrayToBlobData(array(0, 127, 128, 255));
    assertEquals(4, blob.getInt("size"));
    assertArrayEquals(new byte[] {0, 127, (byte) 128, (byte) 255}, bytes(data.convertBlobDataToByteArray(blob)));

    ReadableMap text = TestHost.blob("七七动漫".getBytes(StandardCharsets.UTF_8));
    assertEquals("七七动漫", data.convertBlobDataToString(text));
    // Once released, the same map no longer resolves, so reading it gives null instead of stale
    // bytes.
    data.releaseBlobData(text);
    assertNull(data.convertBlobDataToByteArray(text));
  }

  @Test
  public void nullGivesNull() {
    LinjDataModule data = TestHost.module(LinjDataModule.class);
    assertNull(data.convertByteArrayToBlobData(null));
    assertNull(data.convertBlobDataToByteArray(null));
    assertNull(data.convertBlobDataToString(null));
    // Releasing null must simply not throw.
    data.releaseBlobData(null);
  }
}
