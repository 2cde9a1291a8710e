/*
 * Robolectric tests for the file-system module. They cover the app's files directory, bundled
 * assets, the public Downloads directory and the MediaStore. Inputs are created with the file
 * helper inside the document directory. Each module method is then called directly, or through
 * TestHost.call, which yields the promise's resolved value, or TestHost.rejection, which yields
 * its rejection message. Outcomes are checked by reading disk or content-resolver rows directly,
 * so a bug in the module's own read path cannot hide a bug in its write path.
 */
package wa.qiqidongman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static wa.qiqidongman.TestHost.array;
import static wa.qiqidongman.TestHost.bytes;
import static wa.qiqidongman.TestHost.call;
import static wa.qiqidongman.TestHost.map;
import static wa.qiqidongman.TestHost.rejection;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import linj.fs.LinjFsModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class LinjFsTest {
  /**
   * Expected content of the bundled hello.txt asset. Its non-ASCII part and trailing newline check
   * that the bytes come back exactly.
   */
  private static final String ASSET = "hello asset 你好\n";

  private final LinjFsModule fs = TestHost.module(LinjFsModule.class);
  /**
   * Field initializers run in order, so fs already exists here. The value equals the application's
   * files directory, as the first test asserts.
   */
  private final String dir = fs.getDocumentDirectoryPath();

  /**
   * Writes UTF-8 text to dir/name, replacing any old content, and returns the full path. The name
   * may include a subdirectory, such as top/f.txt, but that subdirectory must already exist.
   */
  private String file(String name, String text) throws Exception {
    File file = new File(dir, name);
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file.getPath();
  }

  /**
   * Reads the file straight from disk as UTF-8, bypassing the module.
   */
  private static String read(String path) throws Exception {
    return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void documentAndCacheDirectories() {
    assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getPath(), dir);
    assertEquals(RuntimeEnvironment.getApplication().getCacheDir().getPath(), fs.getCacheDirectoryPath());
  }

  @Test
  public void readAssetAsTextBase64BlobAndBuffer() throws Exception {
    byte[] asset = ASSET.getBytes(StandardCharsets.UTF_8);
    // The encoding argument picks the resolved type. A charset name or base64 gives a string, blob
    // gives a blob map and buffer gives a bridge byte array.
    assertEquals(ASSET, call(p -> fs.readAssetAsync("hello.txt", "UTF-8", p)));
    assertArrayEquals(asset, Base64.decode((String) call(p -> fs.readAssetAsync("hello.txt", "base64", p)), Base64.DEFAULT));
    assertArrayEquals(asset, bytes((ReadableMap) call(p -> fs.readAssetAsync("hello.txt", "blob", p))));
    assertArrayEquals(asset, bytes((ReadableArray) call(p -> fs.readAssetAsync("hello.txt", "buffer", p))));
    // A missing asset must reject; the message is not pinned.
    rejection(p -> fs.readAssetAsync("missing.txt", "UTF-8", p));
  }

  @Test
  public void existsAndStat() throws Exception {
    String path = file("a.txt", "abc");
    assertTrue(fs.exists(path));
    ReadableMap stat = fs.stat(path);
    assertEquals("a.txt", stat.getString("name"));
    assertTrue(stat.getBoolean("isFile"));
    assertEquals(3, stat.getInt("size"));
    // Stat on a directory leaves out the size key rather than reporting a size.
    assertFalse(((ReadableMap) call(p -> fs.statAsync(dir, p))).hasKey("size"));
    assertFalse(fs.exists(dir + "/none"));
    // A missing path gives null from the sync stat, while the async stat rejects with a message.
    assertNull(fs.stat(dir + "/none"));
    assertEquals("path not exists", rejection(p -> fs.statAsync(dir + "/none", p)));
  }

  @Test
  public void readFileAsTextBase64BlobAndByteArray() throws Exception {
    String path = file("a.txt", "七七");
    byte[] data = "七七".getBytes(StandardCharsets.UTF_8);
    assertEquals("七七", fs.readFile(path, "UTF-8"));
    assertArrayEquals(data, Base64.decode(fs.readFile(path, "base64"), Base64.DEFAULT));
    // An unknown charset makes readFile return null.
    assertNull(fs.readFile(path, "no-such-charset"));
    assertEquals("七七", call(p -> fs.readFileAsync(path, "UTF-8", p)));
    // Files use the encoding names blobData and byteArray, where assets use blob and buffer.
    assertArrayEquals(data, bytes((ReadableMap) call(p -> fs.readFileAsync(path, "blobData", p))));
    assertArrayEquals(data, bytes((ReadableArray) call(p -> fs.readFileAsync(path, "byteArray", p))));
    assertEquals("file not exists", rejection(p -> fs.readFileAsync(dir + "/none", "UTF-8", p)));
  }

  @Test
  public void writeFromStringAndBlobAppendingOrReplacing() throws Exception {
    String path = dir + "/w.txt";
    // append false creates the file; append true then adds the blob's bytes, giving 七七动漫.
    call(p -> fs.writeFileFromStringAsync("七七", path, false, p));
    call(p -> fs.writeFileFromBlobDataAsync(TestHost.blob("动漫".getBytes(StandardCharsets.UTF_8)), path, true, p));
    assertEquals("七七动漫", read(path));
    call(p -> fs.writeFileFromStringAsync("new", path, false, p));
    assertEquals("new", read(path));
    // A blob id that does not resolve must reject before the file is touched, so the earlier
    // content "new" survives.
    rejection(p -> fs.writeFileFromBlobDataAsync(map("blobId", "released", "offset", 0, "size", 1), path, false, p));
    assertEquals("new", read(path));
  }

  @Test
  public void mergeFilesInOrderKeepingOrDeletingSources() throws Exception {
    String a = file("a", "A"), b = file("b", "B"), dest = file("dest", "old content");
    // Sources are joined in list order, b then a giving BA. The destination's old content is
    // replaced, and false keeps the sources.
    call(p -> fs.mergeFilesAsync(dest, array(b, a), false, p));
    assertEquals("BA", read(dest));
    assertTrue(new File(a).exists());
    // A destination that does not exist is created, and true deletes both sources afterwards.
    call(p -> fs.mergeFilesAsync(dir + "/dest2", array(a, b), true, p));
    assertEquals("AB", read(dir + "/dest2"));
    assertFalse(new File(a).exists() || new File(b).exists());
  }

  @Test
  public void deleteAndMoveWithoutOverwriting() throws Exception {
    String a = file("a", "A"), b = file("b", "B");
    // A successful move resolves with true.
    assertEquals(true, call(p -> fs.moveFileAsync(a, dir + "/c", p)));
    assertEquals("A", read(dir + "/c"));
    // An existing destination makes the move reject rather than overwrite.
    assertEquals("dest file exists", rejection(p -> fs.moveFileAsync(dir + "/c", b, p)));
    // A destination whose parent directory is missing fails, and the source stays intact.
    assertEquals("move failed", rejection(p -> fs.moveFileAsync(b, dir + "/none/d", p)));
    assertEquals("B", read(b));
    assertEquals("file not exists", rejection(p -> fs.moveFileAsync(a, dir + "/d", p)));
    assertEquals(true, call(p -> fs.deleteFileAsync(b, p)));
    assertFalse(new File(b).exists());
    // Deleting a file that is already gone resolves with null instead of rejecting.
    assertNull(call(p -> fs.deleteFileAsync(b, p)));
  }

  @Test
  public void makeListAndRemoveDirectories() throws Exception {
    String top = dir + "/top";
    // All missing parent directories are created in one call.
    call(p -> fs.makeDirsAsync(top + "/sub/deep", p));
    file("top/f.txt", "abc");
    ReadableArray entries = (ReadableArray) call(p -> fs.readDirAsync(top, p));
    // top holds the sub directory and f.txt. Their order is not fixed, so the file entry is picked
    // by name.
    assertEquals(2, entries.size());
    ReadableMap first = entries.getMap(0).getString("name").equals("f.txt") ? entries.getMap(0) : entries.getMap(1);
    assertEquals(3, first.getInt("size"));
    // Removal is recursive: top still holds sub/deep and f.txt.
    call(p -> fs.removeDirsAsync(top, p));
    assertFalse(new File(top).exists());
    rejection(p -> fs.readDirAsync(top, p));
    assertEquals("path not exists", rejection(p -> fs.removeDirsAsync(top, p)));
  }

  @Test
  public void copyToPublicDownloadsAndScan() throws Exception {
    String path = file("a.txt", "abc");
    // The file is copied into the public Downloads directory under a new name. A media-scanner
    // broadcast for the copy is then checked through the shadow application.
    call(p -> fs.copyToPublicDirectoryAsync(path, Environment.DIRECTORY_DOWNLOADS, "b.txt", p));
    File dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "b.txt");
    assertEquals("abc", read(dest.getPath()));
    Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
    assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    assertEquals(Uri.fromFile(dest), scan.getData());
  }

  @Test
  public void mediaStoreSaveListAndCopyBack() throws Exception {
    String image = file("i.jpg", "image"), video = file("v.mp4", "video");
    // Qi is the folder argument. As checked at the end of this test, the video row ends up with
    // the relative path DCIM/Qi.
    call(p -> fs.saveMediaStoreImageAsync(image, "image/jpeg", "Qi", "i.jpg", p));
    call(p -> fs.saveMediaStoreVideoAsync(video, "video/mp4", "Qi", "v.mp4", p));
    ReadableMap row = ((ReadableArray) call(p -> fs.getMediaStoreImagesAsync(p))).getMap(0);
    assertEquals("i.jpg", row.getString("_display_name"));
    String uri = row.getString("uri");
    // The uri of each row is the table's content URI with the row's _id appended.
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + row.getInt("_id"), uri);
    ContentValues photo = new ContentValues();
    // Both values exceed int range; 3000000001 is above Integer.MAX_VALUE, which is 2147483647.
    // The listing must therefore carry these columns as doubles without truncation.
    photo.put(MediaStore.Images.Media.DATE_TAKEN, 1765432109876L);
    photo.put(MediaStore.MediaColumns.SIZE, 3000000001L);
    // Updating through the content resolver sets columns that the save call did not write.
    TestHost.context().getContentResolver().update(Uri.parse(uri), photo, null, null);
    row = ((ReadableArray) call(p -> fs.getMediaStoreImagesAsync(p))).getMap(0);
    assertEquals(1765432109876d, row.getDouble("datetaken"), 0);
    assertEquals(3000000001d, row.getDouble("_size"), 0);
    // The copies directory does not exist yet; the copy must create it.
    call(p -> fs.copyToLocalFromContentUriAsync(dir + "/copies", "c.jpg", uri, p));
    assertEquals("image", read(dir + "/copies/c.jpg"));
    assertEquals("video", new String(rowStream(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v.mp4", "DCIM/Qi").readAllBytes(), StandardCharsets.UTF_8));
  }

  /**
   * Finds a MediaStore row by display name, asserts its relative path and opens its content. The
   * cursor closes on return, but the stream stays open for the caller to read and close.
   */
  private static InputStream rowStream(Uri table, String name, String relativePath) throws Exception {
    try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(table, null,
        MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[] {name}, null)) {
      assertTrue(cursor.moveToFirst());
      assertEquals(relativePath, cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)));
      long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
      return RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.withAppendedPath(table, "" + id));
    }
  }

  @Test
  public void zipIntoDownloadsDeletingSources() throws Exception {
    String a = file("a.txt", "A"), b = file("b.txt", "B");
    // Entries are written in the given order under the given names into a zip in Downloads, and
    // true deletes the source files.
    call(p -> fs.zipAsync("z.zip", array(map("name", "one.txt", "path", a), map("name", "two.txt", "path", b)), true, p));
    try (ZipInputStream entries = new ZipInputStream(rowStream(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "z.zip", "Download"))) {
      for (String name : List.of("one.txt", "two.txt")) {
        assertEquals(name, entries.getNextEntry().getName());
        assertEquals(name.equals("one.txt") ? "A" : "B", new String(entries.readAllBytes(), StandardCharsets.UTF_8));
      }
    }
    assertFalse(new File(a).exists() || new File(b).exists());
  }
}
