/*
 * Exposes file-system and media operations to JavaScript. It covers app directory paths, reading
 * assets and files in several encodings, writing strings or blob contents, merging, moving,
 * deleting and listing files, creating and removing directory trees, copying into public storage
 * or MediaStore, listing MediaStore images, and zipping files into Downloads. Synchronous methods
 * return their value, or null, directly; the Async methods settle a Promise, which rejects with
 * code "Error" and a message. Binary results are either blob descriptors registered with React
 * Native's BlobModule or arrays of 0..255 ints. Both string and blob writes go through writeFile,
 * and directory removal recurses through removeDir.
 */
package linj.fs;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.blob.BlobModule;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@ReactModule(name = LinjFsModule.NAME)
public class LinjFsModule extends ReactContextBaseJavaModule {
  /**
   * Name under which JavaScript looks this module up.
   */
  public static final String NAME = "LinjFs";

  private ReactApplicationContext reactContext;

  public LinjFsModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public String getDocumentDirectoryPath() {
    // Absolute path of the app's internal files directory, read fresh on each call.
    return reactContext.getFilesDir().getAbsolutePath();
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public String getCacheDirectoryPath() {
    return reactContext.getCacheDir().getAbsolutePath();
  }

  @ReactMethod
  public void readAssetAsync(String path, String encoding, Promise promise) {
    try {
      InputStream input = reactContext.getAssets().open(path);
      // The buffer is sized from available() and filled by a single read call.
      int size = input.available();
      byte[] buffer = new byte[size];
      input.read(buffer);
      input.close();
      // encoding picks the result: "blob" gives a BlobModule descriptor, "buffer" an int array,
      // "base64" a Base64 string, and anything else is taken as a charset name such as "UTF-8".
      // readFileAsync uses "blobData" and "byteArray" for the first two instead.
      if (encoding.equals("blob")) {
        promise.resolve(convertBytesToBlobData(buffer));
      } else if (encoding.equals("buffer")) {
        promise.resolve(convertBytesToByteArray(buffer));
      } else if (encoding.equals("base64")) {
        // Base64.DEFAULT wraps its output with line breaks, so a decoder on the JavaScript side
        // must accept newlines.
        promise.resolve(Base64.encodeToString(buffer, Base64.DEFAULT));
      } else {
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException, so
        // the promise is rejected.
        promise.resolve(new String(buffer, encoding));
      }
    } catch (IOException e) {
      e.printStackTrace();
      promise.reject("Error", e.getMessage());
    }
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public boolean exists(String path) {
    File file = new File(path);
    // True for both files and directories.
    return file.exists();
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableMap stat(String path) {
    try {
      File file = new File(path);
      if (file.exists()) {
        WritableMap result = Arguments.createMap();
        result.putString("name", file.getName());
        result.putString("path", file.getAbsolutePath());
        result.putBoolean("isDirectory", file.isDirectory());
        if (file.isFile()) {
          result.putBoolean("isFile", true);
          // The long length is sent as a double, which holds whole numbers exactly up to 2^53, far
          // beyond real file sizes.
          result.putDouble("size", file.length());
        } else {
          result.putBoolean("isFile", false);
        }
        result.putDouble("lastModified", file.lastModified());
        return result;
      } else {
        Log.v("Linj", "file "+path+" not exists");
        return null;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  @ReactMethod
  public void statAsync(String path, Promise promise) {
    try {
      File file = new File(path);
      if (file.exists()) {
        WritableMap result = Arguments.createMap();
        result.putString("name", file.getName());
        result.putString("path", file.getAbsolutePath());
        result.putBoolean("isDirectory", file.isDirectory());
        if (file.isFile()) {
          result.putBoolean("isFile", true);
          result.putDouble("size", file.length());
        } else {
          result.putBoolean("isFile", false);
        }
        result.putDouble("lastModified", file.lastModified());
        promise.resolve(result);
      } else {
        promise.reject("Error", "path not exists");
      }
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("Error", e.getMessage());
    }
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public String readFile(String path, String encoding) {
    try {
      File file = new File(path);
      if (file.exists()) {
        FileInputStream fis = new FileInputStream(file);
        int size = fis.available();
        byte[] buffer = new byte[size];
        fis.read(buffer);
        fis.close();
        if (encoding.equals("base64")) {
          return Base64.encodeToString(buffer, Base64.DEFAULT);
        }
        return new String(buffer, encoding);
      } else {
        return null;
      }
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  @ReactMethod
  public void readFileAsync(String path, String encoding, Promise promise) {
    try {
      File file = new File(path);
      if (file.exists()) {
        FileInputStream fis = new FileInputStream(file);
        int size = fis.available();
        byte[] buffer = new byte[size];
        fis.read(buffer);
        fis.close();
        // Same choices as readAssetAsync under the names "blobData" and "byteArray"; a missing
        // file rejects with "file not exists".
        if (encoding.equals("blobData")) {
          promise.resolve(convertBytesToBlobData(buffer));
        } else if (encoding.equals("byteArray")) {
          promise.resolve(convertBytesToByteArray(buffer));
        } else if (encoding.equals("base64")) {
          promise.resolve(Base64.encodeToString(buffer, Base64.DEFAULT));
        } else {
          promise.resolve(new String(buffer, encoding));
        }
      } else {
        promise.reject("Error", "file not exists");
      }
    } catch (IOException e) {
      e.printStackTrace();
      promise.reject("Error", e.getMessage());
    }
  }

  @ReactMethod
  public void mergeFilesAsync(String destPath, ReadableArray sourcePaths, boolean deleteSources, Promise promise) {
    try {
      File destFile = new File(destPath);
      if (!destFile.exists()) {
        destFile.createNewFile();
      }
      // append false truncates whatever destPath held before.
      FileOutputStream fos = new FileOutputStream(destFile, false);
      try (BufferedOutputStream bos = new BufferedOutputStream(fos)) {
        for (int i = 0, l = sourcePaths.size(); i < l; i++) {
          String path = sourcePaths.getString(i);
          File file = new File(path);
          FileInputStream input = new FileInputStream(file);
          int size = input.available();
          byte[] buffer = new byte[size];
          input.read(buffer);
          input.close();
          bos.write(buffer);
        }
        bos.flush();
      }

      // Runs only after the merged stream is flushed and closed, and skips source paths that have
      // already gone.
      if (deleteSources) {
        for (int i = 0, l = sourcePaths.size(); i < l; i++) {
          String path = sourcePaths.getString(i);
          File file = new File(path);
          if (file.exists()) {
            file.delete();
          }
        }
      }

      promise.resolve(null);
    } catch (IOException e) {
      e.printStackTrace();
      promise.reject("Error", e.getMessage());
    }
  }

  @ReactMethod
  public void writeFileFromStringAsync(String text, String toPath, boolean append, Promise promise) {
    // getBytes() uses the platform default charset, which on Android is UTF-8.
    byte[] data = text.getBytes();
    writeFile(data, toPath, append, promise);
  }

  private WritableArray convertBytesToByteArray(byte[] bytes) {
    // Same 0xff masking as for blob bytes: byte -1 is pushed as 255.
    WritableArray array = Arguments.createArray();
    for (int i = 0; i < bytes.length; i++) {
      array.pushInt(bytes[i] & 0xff);
    }
    return array;
  }

  private WritableMap convertBytesToBlobData(byte[] bytes) {
    // The stored blob stays registered in BlobModule under the returned blobId, with offset 0 and
    // size equal to the byte count.
    if (reactContext == null || bytes == null) return null;

    BlobModule blobModule = reactContext.getNativeModule(BlobModule.class);
    WritableMap result = Arguments.createMap();

    String blobId = blobModule.store(bytes);

    result.putString("blobId", blobId);
    result.putInt("offset", 0);
    result.putInt("size", bytes.length);
    result.putString("type", "application/octet-stream");
    result.putDouble("lastModified", System.currentTimeMillis());

    return result;
  }

  private byte[] convertBlobDataToBytes(ReadableMap blobData) {
    if (reactContext == null || blobData == null) return null;

    BlobModule blobModule = reactContext.getNativeModule(BlobModule.class);
    String blobId = blobData.getString("blobId");
    int offset = blobData.getInt("offset");
    int size = blobData.getInt("size");

    // Resolves only the offset..offset+size slice of the stored blob.
    return blobModule.resolve(blobId, offset, size);
  }

  @ReactMethod
  public void writeFileFromBlobDataAsync(ReadableMap blobData, String toPath, boolean append, Promise promise) {
    byte[] data = convertBlobDataToBytes(blobData);
    // A released or unknown blob resolves to no bytes; the file is left as it is.
    if (data == null) {
      promise.reject("Error", "blob data not exists");
      return;
    }
    writeFile(data, toPath, append, promise);
  }

  @ReactMethod
  public void deleteFileAsync(String path, Promise promise) {
    try {
      File file = new File(path);
      if (file.exists()) {
        file.delete();
        promise.resolve(true);
      } else {
        promise.resolve(null);
      }
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("Error", e.getMessage());
    }
  }

  @ReactMethod
  public void moveFileAsync(String fromPath, String toPath, Promise promise) {
    try {
      File fromFile = new File(fromPath);
      if (fromFile.exists()) {
        File toFile = new File(toPath);
        // Refuses to overwrite: an existing destination rejects before any rename is tried.
        if (toFile.exists()) {
          promise.reject("Error", "dest file exists");
        } else if (fromFile.renameTo(toFile)) {
          promise.resolve(true);
        } else {
          // renameTo fails across storage volumes or into a missing directory.
          promise.reject("Error", "move failed");
        }
      } else {
        promise.reject("Error", "file not exists");
      }
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("Error", e.getMessage());
    }
  }

  @ReactMethod
  public void readDirAsync(String path, Promise promise) {
    try {
      File dir = new File(path);
      WritableArray results = Arguments.createArray();
      String[] arr = dir.list();
      for (int i = 0, l = arr.length; i < l; i++) {
        WritableMap map = Arguments.createMap();
        // Each child's path is the given path plus the separator and the entry name, then made
        // absolute.
        File file = new File(path+File.separator+ arr[i]);
        map.putString("name", file.getName());
        map.putString("path", file.getAbsolutePath());
        map.putBoolean("isDirectory", file.isDirectory());
        if (file.isFile()) {
          map.putBoolean("isFile", true);
          map.putDouble("size", file.length());
        } else {
          map.putBoolean("isFile", false);
        }
        map.putDouble("lastModified", file.lastModified());
        results.pushMap(map);
      }
      promise.resolve(results);
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("Error", e.getMessage());
    }
  }

  @ReactMethod
  public void makeDirsAsync(String path, Promise promise) {
    try {
      File dir = new File(path);
      dir.mkdirs();
      promise.resolve(null);
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("Error", e.getMessage());
    }
  }

  @ReactMethod
  public void removeDirsAsync(String path, Promise promise) {
    try {
      File dir = new File(path);
      if (dir.exists()) {
        if (dir.isDirectory()) {
          removeDir(path, dir);
        } else {
          dir.delete();
        }
        promise.resolve(null);
      } else {
        promise.reject("Error", "path not exists");
      }
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("Error", e.getMessage());
    }
  }

  /**
   * Depth first: children go before the directory itself, because File.delete removes a directory
   * only when it is empty.
   */
  private void removeDir(String dirPath, File dir) {
    String[] arr = dir.list();
    for (int i = 0, l = arr.length; i < l; i++) {
      String item = arr[i];
      // Skipping "." and ".." keeps the recursion from climbing back up the tree.
      if (item.equals(".") || item.equals("..")) continue;
      String path = dirPath+File.separator+ item;
      File file = new File(path);
      if (file.isDirectory()) {
        removeDir(path, file);
      } else {
        file.delete();
      }
    }
    dir.delete();
  }

  /**
   * Shared by both write methods: append true adds to the end of the file and false replaces its
   * content. The promise resolves null after the stream is closed, or rejects with the IOException
   * message.
   */
  private void writeFile(byte[] data, String toPath, boolean append, Promise promise) {
    try {
      File toFile = new File(toPath);
      if (!toFile.exists()) {
        toFile.createNewFile();
      }
      FileOutputStream fos = new FileOutputStream(toFile, append);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      bos.write(data);
      bos.flush();
      bos.close();
      promise.resolve(null);
    } catch (IOException e) {
      e.printStackTrace();
      promise.reject("Error", e.getMessage());
    }
  }

  @ReactMethod
  public void copyToPublicDirectoryAsync(String filePath, String directoryType, String filename, Promise promise) {
    try {
      File srcFile = new File(filePath);
      if (srcFile.exists()) {
        File dir = Environment.getExternalStoragePublicDirectory(directoryType);
        if (!dir.exists()) {
          dir.mkdirs();
        }
        File destFile = new File(dir, filename);
        try (FileInputStream fis = new FileInputStream(srcFile);
             FileOutputStream fos = new FileOutputStream(destFile)) {
          byte[] buf = new byte[1024*1024];
          int len = 0;
          while ((len = fis.read(buf)) > 0) {
            fos.write(buf, 0, len);
          }
          fos.flush();
        }
        // Resolves as soon as the copy is closed; the scan broadcast that follows does not hold
        // the caller.
        promise.resolve(null);

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile));
        reactContext.sendBroadcast(intent);
      } else {
        promise.reject("Error", "Source file not exists");
      }
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("Error", e.getMessage());
    }
  }

  @ReactMethod
  public void copyToLocalFromContentUriAsync(String destDir, String filename, String uri, Promise promise) {
    try {
      ContentResolver resolver = reactContext.getContentResolver();
      InputStream is = resolver.openInputStream(Uri.parse(uri));
      File dir = new File(destDir);
      if (!dir.exists()) {
        dir.mkdirs();
      }
      File destFile = new File(dir, filename);
      FileOutputStream fos = new FileOutputStream(destFile);
      byte[] buf = new byte[1024*1024];
      int len = 0;
      // Copies until read returns -1 at end of stream, or 0.
      while ((len = is.read(buf)) > 0) {
        fos.write(buf, 0, len);
      }
      is.close();
      fos.flush();
      fos.close();

      promise.resolve(null);

    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("Error", e.getMessage());
    }
  }

  @ReactMethod
  public void saveMediaStoreImageAsync(String filePath, String mimeType, String dir, String filename, Promise promise) {
    File srcFile = new File(filePath);
    if (srcFile.exists()) {
      // For example, dir "Shots" gives "Pictures/Shots".
      String saveDir = Environment.DIRECTORY_PICTURES+File.separator+dir;
      ContentValues values = new ContentValues();
      values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
      values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
      values.put(MediaStore.MediaColumns.RELATIVE_PATH, saveDir);

      ContentResolver resolver = reactContext.getContentResolver();
      Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

      // insert returns null when the provider refuses the new record.
      if (uri == null) {
        promise.reject("Error", "Failed to create new MediaStore record");
      } else {
        try {
          OutputStream os = resolver.openOutputStream(uri);
          if (os != null) {
            FileInputStream fis = new FileInputStream(srcFile);
            byte[] buf = new byte[1024*1024];
            int len = 0;
            while ((len = fis.read(buf)) > 0) {
              os.write(buf, 0, len);
            }
            fis.close();
            os.flush();
            os.close();
            promise.resolve(null);
          } else {
            promise.reject("Error", "Failed to write");
          }
        } catch (Exception e) {
          e.printStackTrace();
          promise.reject("Error", e.getMessage());
        }
      }
    } else {
      promise.reject("Error", "Source file not exists");
    }
  }

  @ReactMethod
  public void saveMediaStoreVideoAsync(String filePath, String mimeType, String dir, String filename, Promise promise) {
    File srcFile = new File(filePath);
    if (srcFile.exists()) {
      String saveDir = Environment.DIRECTORY_DCIM+File.separator+dir;
      ContentValues values = new ContentValues();
      values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
      values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
      values.put(MediaStore.MediaColumns.RELATIVE_PATH, saveDir);

      ContentResolver resolver = reactContext.getContentResolver();
      Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

      if (uri == null) {
        promise.reject("Error", "Failed to create new MediaStore record");
      } else {
        try {
          OutputStream os = resolver.openOutputStream(uri);
          if (os != null) {
            FileInputStream fis = new FileInputStream(srcFile);
            byte[] buf = new byte[1024*1024];
            int len = 0;
            while ((len = fis.read(buf)) > 0) {
              os.write(buf, 0, len);
            }
            fis.close();
            os.flush();
            os.close();
            promise.resolve(null);
          } else {
            promise.reject("Error", "Failed to write");
          }
        } catch (Exception e) {
          e.printStackTrace();
          promise.reject("Error", e.getMessage());
        }
      }
    } else {
      promise.reject("Error", "Source file not exists");
    }
  }

  @ReactMethod
  public void getMediaStoreImagesAsync(Promise promise) {
    try {
      ContentResolver resolver = reactContext.getContentResolver();
      Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
      if (cursor != null) {
        WritableArray results = Arguments.createArray();
        if (cursor.getCount() > 0) {
          String[] columnNames = cursor.getColumnNames();
          int count = cursor.getColumnCount();
          // getCount above 0 means moveToFirst lands on a row, so the do-while reads at least one.
          cursor.moveToFirst();
          do {
            WritableMap map = Arguments.createMap();
            for (int i = 0; i < count; i++) {
              int type = cursor.getType(i);
              switch (type) {
                case Cursor.FIELD_TYPE_NULL:
                  map.putNull(columnNames[i]);
                  break;
                case Cursor.FIELD_TYPE_INTEGER:
                  // Read as longs (dates in milliseconds, sizes) and sent as doubles, as in stat.
                  map.putDouble(columnNames[i], cursor.getLong(i));
                  break;
                case Cursor.FIELD_TYPE_FLOAT:
                  map.putDouble(columnNames[i], cursor.getDouble(i));
                  break;
                case Cursor.FIELD_TYPE_STRING:
                  map.putString(columnNames[i], cursor.getString(i));
                  break;
              }

              // getColumnIndexOrThrow throws when _ID is absent, which rejects the whole call; the
              // URI is the collection URI with the id appended as the last path segment.
              long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
              Uri uri = ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
              map.putString("uri", uri.toString());
            }

            results.pushMap(map);
          } while (cursor.moveToNext());

        }
        // Closed only after every row has been copied into results.
        cursor.close();
        promise.resolve(results);
      } else {
        promise.reject("Error", "Failed");
      }
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("Error", e.getMessage());
    }
  }

  @ReactMethod
  public void zipAsync(String zipName, ReadableArray entries, boolean deleteSources, Promise promise) {
    try {
      OutputStream os = null;
      File zipFile = null;
      // Before Android 10 write straight into the public Downloads directory, afterwards go through MediaStore.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!downloadsDir.exists()) {
          downloadsDir.mkdirs();
        }
        // The file is created directly, so an existing zip of that name is overwritten.
        zipFile = new File(downloadsDir + File.separator + zipName);
        os = new FileOutputStream(zipFile);
      } else {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, zipName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "application/zip");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

        ContentResolver resolver = reactContext.getContentResolver();
        // MediaStore.Downloads exists only from Android 10, which the SDK check guarantees on this
        // branch.
        Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);

        if (uri == null) {
          promise.reject("Error", "Failed to create new MediaStore record");
          return;
        }

        os = resolver.openOutputStream(uri);
      }

      // Closing the zip stream also closes os, whichever branch opened it.
      try (ZipOutputStream zipOutputStream = new ZipOutputStream(os)) {
        // One 4 KiB copy buffer is reused for every entry.
        byte[] buffer = new byte[4096];

        for (int i = 0, l = entries.size(); i < l; i++) {
          ReadableMap info = entries.getMap(i);
          String entryName = info.getString("name");
          String filePath = info.getString("path");
          // Entry names are used as given, so "a/b.txt" places the file in folder a, and a
          // repeated name makes putNextEntry throw ZipException.
          zipOutputStream.putNextEntry(new ZipEntry(entryName));
          File file = new File(filePath);
          FileInputStream fileInputStream = new FileInputStream(file);
          int byteRead;
          while ((byteRead = fileInputStream.read(buffer)) != -1) {
            zipOutputStream.write(buffer, 0, byteRead);
          }
          fileInputStream.close();
          zipOutputStream.closeEntry();
        }

        // finish writes the zip's central directory, without which the archive cannot be read.
        zipOutputStream.finish();
      }

      promise.resolve(null);

      // Only the direct-file branch has a File to scan; the MediaStore branch created its index
      // record by the insert.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(zipFile));
        reactContext.sendBroadcast(intent);
      }

      // Sources are deleted only after the archive is complete and the promise resolved; delete
      // results are not checked.
      if (deleteSources) {
        for (int i = 0, l = entries.size(); i < l; i++) {
          ReadableMap info = entries.getMap(i);
          String filePath = info.getString("path");
          File file = new File(filePath);
          file.delete();
        }
      }


    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("Error", e.getMessage());
    }
  }
}
