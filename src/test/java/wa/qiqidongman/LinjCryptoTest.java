/*
 * Robolectric tests for the crypto module. Results are compared with the JDK's own Cipher or with
 * fixed reference values, rather than only round-tripped through the module. Inputs travel in
 * three shapes: plain strings, bridge byte arrays built by TestHost.bytes and blob maps built by
 * TestHost.blob. The tests confirm that every shape gives the same output. Failures such as an
 * unknown algorithm, the wrong key, null input or data that is not compressed are expected to
 * return null rather than throw.
 */
package wa.qiqidongman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static wa.qiqidongman.TestHost.blob;
import static wa.qiqidongman.TestHost.bytes;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import linj.crypto.LinjCryptoModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class LinjCryptoTest {
  /**
   * Hex SHA-256 of "abc". The string, array and blob digests are all compared against it.
   */
  private static final String SHA256_ABC = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
  /**
   * Mixes CJK and ASCII so that multibyte UTF-8 is exercised. The repeated words give the
   * compressors something to work on.
   */
  private static final byte[] TEXT = "七七动漫 hello, hello, hello".getBytes(StandardCharsets.UTF_8);

  private static LinjCryptoModule crypto() {
    return TestHost.module(LinjCryptoModule.class);
  }

  @Test
  public void digestsOfStringsArraysAndBlobs() {
    byte[] abc = "abc".getBytes(StandardCharsets.UTF_8);
    assertEquals(SHA256_ABC, crypto().hexdigest("SHA-256", "abc"));
    assertEquals("900150983cd24fb0d6963f7d28e17f72", crypto().hexdigest("MD5", "abc"));
    assertEquals(SHA256_ABC, crypto().hexdigestFromByteArray("SHA-256", bytes(abc)));
    assertEquals(SHA256_ABC, crypto().hexdigestFromBlobData("SHA-256", blob(abc)));
    ReadableArray digest = crypto().digest("SHA-256", "abc");
    // Array results carry bytes as unsigned ints. The first digest byte reads 0xba (186), not the
    // signed -70.
    assertEquals(0xba, digest.getInt(0));
    assertArrayEquals(bytes(digest), bytes(crypto().digestFromByteArray("SHA-256", bytes(abc))));
    assertArrayEquals(bytes(digest), bytes(crypto().digestFromBlobData("SHA-256", blob(abc))));
    // An unknown algorithm name yields null, not an exception.
    assertNull(crypto().hexdigest("NO-SUCH", "abc"));
  }

  @Test
  public void aesEcbWithoutIvAndCbcWithIv() throws Exception {
    byte[] key16 = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
    byte[] key32 = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.UTF_8);
    byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);

    // A null IV selects ECB. The output must match the JDK's AES/ECB/PKCS5Padding under the same
    // 16-byte key.
    byte[] ecb = bytes(crypto().encryptByteArray(bytes(TEXT), bytes(key16), null));
    Cipher expected = Cipher.getInstance("AES/ECB/PKCS5Padding");
    expected.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key16, "AES"));
    assertArrayEquals(expected.doFinal(TEXT), ecb);
    assertArrayEquals(TEXT, bytes(crypto().decryptByteArray(bytes(ecb), bytes(key16), null)));

    // With a 16-byte IV and a 32-byte key the module must produce exactly what the JDK's
    // AES/CBC/PKCS5Padding produces. The result comes back as a blob map.
    ReadableMap cbc = crypto().encryptBlobData(blob(TEXT), bytes(key32), bytes(iv));
    expected = Cipher.getInstance("AES/CBC/PKCS5Padding");
    expected.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key32, "AES"), new IvParameterSpec(iv));
    assertArrayEquals(expected.doFinal(TEXT), bytes(cbc));
    assertArrayEquals(TEXT, bytes(crypto().decryptBlobData(cbc, bytes(key32), bytes(iv))));
    assertEquals(new String(TEXT, StandardCharsets.UTF_8), crypto().decryptBlobDataToString(cbc, bytes(key32), bytes(iv)));
    // bytes(bytes(cbc)) turns the blob into a byte[] and then back into a bridge array. This feeds
    // the same ciphertext through the byte-array decrypt path.
    assertEquals(new String(TEXT, StandardCharsets.UTF_8), crypto().decryptByteArrayToString(bytes(bytes(cbc)), bytes(key32), bytes(iv)));

    // Decrypting ECB output with the 32-byte key and no IV is expected to give null rather than
    // garbage text.
    assertNull(crypto().decryptByteArrayToString(bytes(ecb), bytes(key32), null));
    assertNull(crypto().encryptByteArray(null, bytes(key16), null));
  }

  @Test
  public void gzipAndUngzip() {
    byte[] gzip = bytes(crypto().gzipByteArray(bytes(TEXT)));
    // The output must start with the gzip magic bytes 0x1f 0x8b, which shows it is a real gzip
    // stream and not raw deflate.
    assertArrayEquals(new byte[] {0x1f, (byte) 0x8b}, Arrays.copyOf(gzip, 2));
    assertArrayEquals(TEXT, bytes(crypto().ungzipByteArray(bytes(gzip))));
    ReadableMap gzipBlob = crypto().gzipBlobData(blob(TEXT));
    assertArrayEquals(TEXT, bytes(crypto().ungzipBlobData(gzipBlob)));
    assertEquals(new String(TEXT, StandardCharsets.UTF_8), crypto().ungzipBlobDataToString(gzipBlob));
    assertEquals(new String(TEXT, StandardCharsets.UTF_8), crypto().ungzipByteArrayToString(bytes(gzip)));
    // Plain text is not a gzip stream, so ungzip reports null.
    assertNull(crypto().ungzipByteArrayToString(bytes(TEXT)));
  }

  @Test
  public void deflateAndInflate() {
    byte[] deflated = bytes(crypto().deflateByteArray(bytes(TEXT)));
    // Deflate output has no fixed header to check. The test therefore only requires that the
    // output differs from the input and that inflate restores it.
    assertFalse(Arrays.equals(TEXT, deflated));
    assertArrayEquals(TEXT, bytes(crypto().inflateByteArray(bytes(deflated))));
    ReadableMap deflatedBlob = crypto().deflateBlobData(blob(TEXT));
    assertArrayEquals(TEXT, bytes(crypto().inflateBlobData(deflatedBlob)));
    assertEquals(new String(TEXT, StandardCharsets.UTF_8), crypto().inflateBlobDataToString(deflatedBlob));
    assertEquals(new String(TEXT, StandardCharsets.UTF_8), crypto().inflateByteArrayToString(bytes(deflated)));
    // A null blob in gives null out.
    assertNull(crypto().gzipBlobData(null));
    assertNull(crypto().inflateByteArrayToString(bytes(TEXT)));
  }
}
