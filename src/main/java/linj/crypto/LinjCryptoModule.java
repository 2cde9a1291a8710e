/*
 * Gives React Native JavaScript blocking calls for hashing, AES encryption and decryption, and
 * gzip and zlib compression over bytes passed either as an array of integers or as a blob
 * descriptor held by BlobModule. Each public method converts its input to a byte array, runs one
 * private byte-level operation, then converts the result back to an integer array, a new blob
 * descriptor or a UTF-8 string. Every stage passes null through unchanged, so a null input, an
 * unknown algorithm or a caught exception reaches JavaScript as null. The React context is the
 * only shared state and is used just to reach BlobModule.
 */
package linj.crypto;

import android.util.Log;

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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@ReactModule(name = LinjCryptoModule.NAME)
public class LinjCryptoModule extends ReactContextBaseJavaModule {
  public static final String NAME = "LinjCrypto";

  /**
   * Kept so that each blob conversion can look up BlobModule.
   */
  private ReactApplicationContext reactContext;

  public LinjCryptoModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }
  
  @Override
  public String getName() {
    return NAME;
  }

  /**
   * The string is turned into bytes with the platform default charset before hashing.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray digest(String algorithm, String data) {
    return convertBytesToByteArray(digest(algorithm, data.getBytes()));
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public String hexdigest(String algorithm, String data) {
    return convertBytesToHexString(digest(algorithm, data.getBytes()));
  }

  /**
   * Each element is cut to its low eight bits before hashing, as done in convertByteArrayToBytes.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray digestFromByteArray(String algorithm, ReadableArray data) {
    return convertBytesToByteArray(digest(algorithm, convertByteArrayToBytes(data)));
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public String hexdigestFromByteArray(String algorithm, ReadableArray data) {
    return convertBytesToHexString(digest(algorithm, convertByteArrayToBytes(data)));
  }

  /**
   * Only the bytes in the descriptor's offset and size range are hashed.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray digestFromBlobData(String algorithm, ReadableMap data) {
    return convertBytesToByteArray(digest(algorithm, convertBlobDataToBytes(data)));
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public String hexdigestFromBlobData(String algorithm, ReadableMap data) {
    return convertBytesToHexString(digest(algorithm, convertBlobDataToBytes(data)));
  }

  /**
   * Shared by all six digest methods; a name MessageDigest does not know returns null instead of
   * throwing.
   */
  private byte[] digest(String algorithm, byte[] data) {
    if (data == null) {
      return null;
    }

    MessageDigest digest;
    try {
      digest = MessageDigest.getInstance(algorithm);
    } catch (NoSuchAlgorithmException ex) {
      return null;
    }
    digest.reset();
    // One update followed by digest hashes the whole array in a single pass, giving for example 32
    // bytes for SHA-256.
    digest.update(data);
    return digest.digest();
  }

  /**
   * Writes two lowercase hex characters per byte, high nibble first, so the output is always twice
   * the input length.
   */
  private String convertBytesToHexString(byte[] data) {
    if (data == null) {
      return null;
    }

    char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    int length = data.length;
    char[] chars = new char[length << 1];
    int v;
    for (int i = 0; i < length; i++) {
      // The mask turns the signed byte into 0..255: byte -1 gives v = 255 and "ff", while byte 10
      // gives "0a".
      v = data[i] & 0xFF;
      chars[i << 1] = hexArray[v >>> 4];
      // (i << 1) | 1 equals 2i + 1, because 2i is always even.
      chars[(i << 1) | 1] = hexArray[v & 0x0F];
    }
    return new String(chars);
  }

  private String convertBytesToString(byte[] data) {
    if (data == null) {
      return null;
    }

    // Bytes that are not valid UTF-8 are replaced with the replacement character rather than
    // rejected.
    return new String(data, StandardCharsets.UTF_8);
  }

  private WritableArray convertBytesToByteArray(byte[] data) {
    if (data == null) {
      return null;
    }

    WritableArray result = Arguments.createArray();
    for (byte value : data) {
      // JavaScript sees unsigned values, so byte -128 arrives as 128.
      result.pushInt(value & 0xFF);
    }
    return result;
  }

  private byte[] convertByteArrayToBytes(ReadableArray data) {
    if (data == null) {
      return null;
    }

    int length = data.size();
    byte[] result = new byte[length];
    for (int i = 0; i < length; ++i) {
      // The cast keeps only the low eight bits, so 255 becomes -1 and 256 wraps around to 0.
      result[i] = (byte)data.getInt(i);
    }
    return result;
  }

  /**
   * Stores the bytes in BlobModule and returns a descriptor that covers all of them, which the
   * BlobData methods accept back as input.
   */
  private WritableMap convertBytesToBlobData(byte[] data) {
    if (reactContext == null || data == null) {
      return null;
    }

    BlobModule blob = this.reactContext.getNativeModule(BlobModule.class);

    WritableMap result = Arguments.createMap();
    result.putString("blobId", blob.store(data));
    result.putInt("offset", 0);
    result.putInt("size", data.length);
    result.putString("type", "application/octet-stream");
    // The current time in milliseconds is beyond the int range, so it is stored as a double.
    result.putDouble("lastModified", System.currentTimeMillis());
    return result;
  }

  /**
   * Reads only the blobId, offset and size entries, and resolves just that slice of the stored
   * blob.
   */
  private byte[] convertBlobDataToBytes(ReadableMap blobData) {
    if (reactContext == null || blobData == null) {
      return null;
    }

    BlobModule blob = this.reactContext.getNativeModule(BlobModule.class);

    String blobId = blobData.getString("blobId");
    int offset = blobData.getInt("offset");
    int size = blobData.getInt("size");
    return blob.resolve(blobId, offset, size);
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public String decryptByteArrayToString(ReadableArray cipher, ReadableArray key, ReadableArray iv) {
    // The plaintext is decoded as UTF-8, so it round-trips only if it was UTF-8 text when it was
    // encrypted.
    return convertBytesToString(decrypt(convertByteArrayToBytes(cipher), key, iv));
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public String decryptBlobDataToString(ReadableMap cipher, ReadableArray key, ReadableArray iv) {
    return convertBytesToString(decrypt(convertBlobDataToBytes(cipher), key, iv));
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray encryptByteArray(ReadableArray data, ReadableArray key, ReadableArray iv) {
    // key and iv stay as arrays here and are converted inside encrypt; a null iv selects the
    // branch that works without an IV.
    return convertBytesToByteArray(encrypt(convertByteArrayToBytes(data), key, iv));
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray decryptByteArray(ReadableArray cipher, ReadableArray key, ReadableArray iv) {
    return convertBytesToByteArray(decrypt(convertByteArrayToBytes(cipher), key, iv));
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableMap encryptBlobData(ReadableMap data, ReadableArray key, ReadableArray iv) {
    return convertBytesToBlobData(encrypt(convertBlobDataToBytes(data), key, iv));
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableMap decryptBlobData(ReadableMap cipher, ReadableArray key, ReadableArray iv) {
    return convertBytesToBlobData(decrypt(convertBlobDataToBytes(cipher), key, iv));
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public String ungzipByteArrayToString(ReadableArray data) {
    return convertBytesToString(ungzip(convertByteArrayToBytes(data)));
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public String ungzipBlobDataToString(ReadableMap data) {
    return convertBytesToString(ungzip(convertBlobDataToBytes(data)));
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray gzipByteArray(ReadableArray data) {
    return convertBytesToByteArray(gzip(convertByteArrayToBytes(data)));
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray ungzipByteArray(ReadableArray data) {
    return convertBytesToByteArray(ungzip(convertByteArrayToBytes(data)));
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableMap gzipBlobData(ReadableMap data) {
    return convertBytesToBlobData(gzip(convertBlobDataToBytes(data)));
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableMap ungzipBlobData(ReadableMap data) {
    return convertBytesToBlobData(ungzip(convertBlobDataToBytes(data)));
  }

  /**
   * The inflate methods expect zlib-wrapped data like the output of deflate, not gzip data.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public String inflateByteArrayToString(ReadableArray data) {
    return convertBytesToString(inflate(convertByteArrayToBytes(data)));
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public String inflateBlobDataToString(ReadableMap data) {
    return convertBytesToString(inflate(convertBlobDataToBytes(data)));
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray deflateByteArray(ReadableArray data) {
    return convertBytesToByteArray(deflate(convertByteArrayToBytes(data)));
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray inflateByteArray(ReadableArray data) {
    return convertBytesToByteArray(inflate(convertByteArrayToBytes(data)));
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableMap deflateBlobData(ReadableMap data) {
    return convertBytesToBlobData(deflate(convertBlobDataToBytes(data)));
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableMap inflateBlobData(ReadableMap data) {
    return convertBytesToBlobData(inflate(convertBlobDataToBytes(data)));
  }

  private byte[] gzip(byte[] data) {
    if (data == null) {
      Log.v("Linj", "Crypto.gzip(null)");
      return null;
    }

    ByteArrayOutputStream result;
    try {
      result = new ByteArrayOutputStream();
      // close writes the gzip trailer, so the buffer is read only after close has run.
      GZIPOutputStream stream = new GZIPOutputStream(result);
      stream.write(data);
      stream.close();
    } catch (IOException ex) {
      return null;
    }
    return result.toByteArray();
  }

  private byte[] ungzip(byte[] data) {
    if (data == null) {
      Log.v("Linj", "Crypto.ungzip(null)");
      return null;
    }

    try {
      ByteArrayInputStream bis = new ByteArrayInputStream(data);
      // The constructor reads and checks the gzip header, so input that is not gzip fails here and
      // the method returns null.
      GZIPInputStream gis = new GZIPInputStream(bis, 1024);
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte buffer[] = new byte[1024];
      int n;
      // Copies output in chunks of up to 1024 bytes until read returns -1; for example, 2500 bytes
      // take reads of 1024, 1024 and 452.
      while ((n = gis.read(buffer)) != -1) {
        bos.write(buffer, 0, n);
      }
      gis.close();
      return bos.toByteArray();
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  private byte[] deflate(byte[] data) {
    if (data == null) {
      Log.v("Linj", "Crypto.deflate(null)");
      return null;
    }

    ByteArrayOutputStream result;
    try {
      result = new ByteArrayOutputStream();
      // A default Deflater writes zlib format at the default compression level, which inflate
      // reads back.
      DeflaterOutputStream stream = new DeflaterOutputStream(result, new Deflater());

      stream.write(data);
      // finish pushes the remaining compressed data and the zlib trailer into result before the
      // buffer is read.
      stream.finish();
      stream.close();
    } catch (IOException ex) {
      return null;
    }
    return result.toByteArray();
  }

  private byte[] inflate(byte[] data) {
    if (data == null) {
      Log.v("Linj", "Crypto.inflate(null)");
      return null;
    }

    ByteArrayOutputStream result;
    try {
      result = new ByteArrayOutputStream();

      // Compressed bytes written here come out decompressed in result, and a corrupt stream throws
      // and returns null.
      InflaterOutputStream stream = new InflaterOutputStream(result);
      stream.write(data);
      stream.finish();
      stream.close();
    } catch (IOException ex) {
      return null;
    }
    return result.toByteArray();
  }

  // Without an IV the data is processed in ECB mode, otherwise in CBC mode.
  private byte[] encrypt(byte[] data, ReadableArray key, ReadableArray iv) {
    // Null data returns before the key or IV are read, so neither is checked in that case.
    if (data == null) {
      Log.v("Linj", "Crypto.encrypt(null)");
      return null;
    }
    try {
      byte[] encrypted;
      // AES takes a raw key of 16, 24 or 32 bytes; any other length, or a null key array, makes a
      // call throw, and the catch-all returns null.
      SecretKeySpec secretKeySpec = new SecretKeySpec(convertByteArrayToBytes(key), "AES");

      if (iv == null) {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS7Padding");
        c.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        encrypted = c.doFinal(data);
      } else {
        // The IV must be 16 bytes, one AES block; any other length throws
        // InvalidAlgorithmParameterException, which returns null.
        IvParameterSpec ivSpec = new IvParameterSpec(convertByteArrayToBytes(iv));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
        c.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
        // The padding always adds 1 to 16 bytes, so 20 bytes of input give 32 bytes of output, and
        // 16 bytes also give 32.
        encrypted = c.doFinal(data);
      }
      return encrypted;
    } catch (NoSuchAlgorithmException ex) {
      ex.printStackTrace();
      return null;
    } catch (NoSuchPaddingException ex) {
      ex.printStackTrace();
      return null;
    } catch (InvalidAlgorithmParameterException ex) {
      ex.printStackTrace();
      return null;
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Uses the same choice of key, IV and mode as encrypt, so all three must match the values used
   * when the data was encrypted.
   */
  private byte[] decrypt(byte[] cipher, ReadableArray key, ReadableArray iv) {
    if (cipher == null) {
      Log.v("Linj", "Crypto.decrypt(null)");
      return null;
    }
    try {
      byte[] result;
      SecretKeySpec secretKeySpec = new SecretKeySpec(convertByteArrayToBytes(key), "AES");

      if (iv == null) {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS7Padding");
        c.init(Cipher.DECRYPT_MODE, secretKeySpec);
        // Input whose length is not a multiple of 16, or whose padding fails the check, as usually
        // happens with a wrong key, makes doFinal throw and the method return null.
        result = c.doFinal(cipher);
      } else {
        IvParameterSpec ivSpec = new IvParameterSpec(convertByteArrayToBytes(iv));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
        c.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);
        result = c.doFinal(cipher);
      }
      return result;
    } catch (NoSuchAlgorithmException ex) {
      ex.printStackTrace();
      return null;
    } catch (NoSuchPaddingException ex) {
      ex.printStackTrace();
      return null;
    } catch (InvalidAlgorithmParameterException ex) {
      ex.printStackTrace();
      return null;
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }
}
