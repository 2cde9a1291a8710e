package wa.qiqidongman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static wa.qiqidongman.TestHost.array;
import static wa.qiqidongman.TestHost.bytes;
import static wa.qiqidongman.TestHost.map;
import static org.robolectric.Shadows.shadowOf;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class LinjFsTest {
  private static final String ASSET = "hello asset 你好\n";

  private final LinjFsModule fs = TestHost.module(LinjFsModule.class);
  private final String dir = fs.getDocumentDirectoryPath();

  private String file(String name, String text) throws Exception {
    File file = new File(dir, name);
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file.getPath();
  }

  private static String read(String path) throws Exception {
    return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
  }

  private static String read(InputStream input) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    input.transferTo(out);
    return out.toString("UTF-8");
  }

  @Test
  public void documentAndCacheDirectories() {
    assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getPath(), dir);
    assertEquals(RuntimeEnvironment.getApplication().getCacheDir().getPath(), fs.getCacheDirectoryPath());
  }

  @Test
  public void readAssetAsTextBase64BlobAndBuffer() throws Exception {
    byte[] asset = ASSET.getBytes(StandardCharsets.UTF_8);
    TestHost.Result text = new TestHost.Result(), base64 = new TestHost.Result();
    TestHost.Result blob = new TestHost.Result(), buffer = new TestHost.Result(), missing = new TestHost.Result();
    fs.readAssetAsync("hello.txt", "UTF-8", text);
    fs.readAssetAsync("hello.txt", "base64", base64);
    fs.readAssetAsync("hello.txt", "blob", blob);
    fs.readAssetAsync("hello.txt", "buffer", buffer);
    fs.readAssetAsync("missing.txt", "UTF-8", missing);
    assertEquals(ASSET, text.get());
    assertArrayEquals(asset, Base64.decode((String) base64.get(), Base64.DEFAULT));
    assertArrayEquals(asset, bytes((ReadableMap) blob.get()));
    assertArrayEquals(asset, bytes((ReadableArray) buffer.get()));
    missing.rejected();
  }

  @Test
  public void existsAndStat() throws Exception {
    String path = file("a.txt", "abc");
    assertTrue(fs.exists(path));
    ReadableMap stat = fs.stat(path);
    assertEquals("a.txt", stat.getString("name"));
    assertTrue(stat.getBoolean("isFile"));
    assertEquals(3, stat.getInt("size"));
    TestHost.Result dirStat = new TestHost.Result(), missing = new TestHost.Result();
    fs.statAsync(dir, dirStat);
    assertTrue(((ReadableMap) dirStat.get()).getBoolean("isDirectory"));
    assertFalse(((ReadableMap) dirStat.get()).hasKey("size"));
    assertFalse(fs.exists(dir + "/none"));
    assertNull(fs.stat(dir + "/none"));
    fs.statAsync(dir + "/none", missing);
    assertEquals("path not exists", missing.rejected());
  }

  @Test
  public void readFileAsTextBase64BlobAndByteArray() throws Exception {
    String path = file("a.txt", "七七");
    byte[] data = "七七".getBytes(StandardCharsets.UTF_8);
    assertEquals("七七", fs.readFile(path, "UTF-8"));
    assertArrayEquals(data, Base64.decode(fs.readFile(path, "base64"), Base64.DEFAULT));
    assertNull(fs.readFile(path, "no-such-charset"));
    assertNull(fs.readFile(dir + "/none", "UTF-8"));
    TestHost.Result text = new TestHost.Result(), blob = new TestHost.Result();
    TestHost.Result byteArray = new TestHost.Result(), missing = new TestHost.Result();
    fs.readFileAsync(path, "UTF-8", text);
    fs.readFileAsync(path, "blobData", blob);
    fs.readFileAsync(path, "byteArray", byteArray);
    fs.readFileAsync(dir + "/none", "UTF-8", missing);
    assertEquals("七七", text.get());
    assertArrayEquals(data, bytes((ReadableMap) blob.get()));
    assertArrayEquals(data, bytes((ReadableArray) byteArray.get()));
    assertEquals("file not exists", missing.rejected());
  }

  @Test
  public void writeFromStringAndBlobAppendingOrReplacing() throws Exception {
    String path = dir + "/w.txt";
    TestHost.Result write = new TestHost.Result(), append = new TestHost.Result(), replace = new TestHost.Result();
    fs.writeFileFromStringAsync("七七", path, false, write);
    write.get();
    fs.writeFileFromBlobDataAsync(TestHost.blob("动漫".getBytes(StandardCharsets.UTF_8)), path, true, append);
    append.get();
    assertEquals("七七动漫", read(path));
    fs.writeFileFromStringAsync("new", path, false, replace);
    replace.get();
    assertEquals("new", read(path));
  }

  @Test
  public void mergeFilesInOrderKeepingOrDeletingSources() throws Exception {
    String a = file("a", "A"), b = file("b", "B"), dest = file("dest", "old content");
    TestHost.Result keep = new TestHost.Result(), delete = new TestHost.Result();
    fs.mergeFilesAsync(dest, array(b, a), false, keep);
    keep.get();
    assertEquals("BA", read(dest));
    assertTrue(new File(a).exists());
    fs.mergeFilesAsync(dir + "/dest2", array(a, b), true, delete);
    delete.get();
    assertEquals("AB", read(dir + "/dest2"));
    assertFalse(new File(a).exists() || new File(b).exists());
  }

  @Test
  public void deleteAndMoveWithoutOverwriting() throws Exception {
    String a = file("a", "A"), b = file("b", "B");
    TestHost.Result move = new TestHost.Result(), onto = new TestHost.Result(), missing = new TestHost.Result();
    TestHost.Result delete = new TestHost.Result(), deleteMissing = new TestHost.Result();
    fs.moveFileAsync(a, dir + "/c", move);
    assertEquals(true, move.get());
    assertEquals("A", read(dir + "/c"));
    fs.moveFileAsync(dir + "/c", b, onto);
    assertEquals("dest file exists", onto.rejected());
    assertEquals("B", read(b));
    fs.moveFileAsync(a, dir + "/d", missing);
    assertEquals("file not exists", missing.rejected());
    fs.deleteFileAsync(b, delete);
    assertEquals(true, delete.get());
    assertFalse(new File(b).exists());
    fs.deleteFileAsync(b, deleteMissing);
    assertNull(deleteMissing.get());
  }

  @Test
  public void makeListAndRemoveDirectories() throws Exception {
    String top = dir + "/top";
    TestHost.Result make = new TestHost.Result(), list = new TestHost.Result(), remove = new TestHost.Result();
    TestHost.Result listMissing = new TestHost.Result(), removeMissing = new TestHost.Result();
    fs.makeDirsAsync(top + "/sub/deep", make);
    make.get();
    file("top/f.txt", "abc");
    fs.readDirAsync(top, list);
    ReadableArray entries = (ReadableArray) list.get();
    assertEquals(2, entries.size());
    ReadableMap first = entries.getMap(0).getString("name").equals("f.txt") ? entries.getMap(0) : entries.getMap(1);
    assertEquals(3, first.getInt("size"));
    fs.removeDirsAsync(top, remove);
    remove.get();
    assertFalse(new File(top).exists());
    fs.readDirAsync(top, listMissing);
    listMissing.rejected();
    fs.removeDirsAsync(top, removeMissing);
    assertEquals("path not exists", removeMissing.rejected());
  }

  @Test
  public void copyToPublicDownloadsAndScan() throws Exception {
    TestHost.Result copy = new TestHost.Result();
    fs.copyToPublicDirectoryAsync(file("a.txt", "abc"), Environment.DIRECTORY_DOWNLOADS, "b.txt", copy);
    copy.get();
    File dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "b.txt");
    assertEquals("abc", read(dest.getPath()));
    Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
    assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    assertEquals(Uri.fromFile(dest), scan.getData());
  }

  @Test
  public void mediaStoreSaveListAndCopyBack() throws Exception {
    TestHost.Result image = new TestHost.Result(), video = new TestHost.Result(), list = new TestHost.Result();
    TestHost.Result copy = new TestHost.Result();
    fs.saveMediaStoreImageAsync(file("i.jpg", "image"), "image/jpeg", "Qi", "i.jpg", image);
    image.get();
    fs.saveMediaStoreVideoAsync(file("v.mp4", "video"), "video/mp4", "Qi", "v.mp4", video);
    video.get();
    fs.getMediaStoreImagesAsync(list);
    ReadableArray images = (ReadableArray) list.get();
    ReadableMap row = images.getMap(0);
    assertEquals("i.jpg", row.getString("_display_name"));
    String uri = row.getString("uri");
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + row.getInt("_id"), uri);
    fs.copyToLocalFromContentUriAsync(dir + "/copies", "c.jpg", uri, copy);
    copy.get();
    assertEquals("image", read(dir + "/copies/c.jpg"));
    assertEquals("video", read(rowStream(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v.mp4", "DCIM/Qi")));
  }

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
    TestHost.Result zip = new TestHost.Result();
    fs.zipAsync("z.zip", array(map("name", "one.txt", "path", a), map("name", "two.txt", "path", b)), true, zip);
    zip.get();
    try (ZipInputStream entries = new ZipInputStream(rowStream(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "z.zip", "Download"))) {
      for (String name : List.of("one.txt", "two.txt")) {
        assertEquals(name, entries.getNextEntry().getName());
        assertEquals(name.equals("one.txt") ? "A" : "B", read(entries));
      }
    }
    assertFalse(new File(a).exists() || new File(b).exists());
  }
}
