/*
 * Checks that the clipboard module reads back null when nothing has been copied, and then returns
 * exactly the non-ASCII text that was set.
 */
package wa.qiqidongman;

import static org.junit.Assert.assertEquals;

import linj.clipboard.LinjClipboardModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinjClipboardTest {
  @Test
  public void copiedTextReadsBack() {
    LinjClipboardModule clipboard = TestHost.module(LinjClipboardModule.class);
    assertEquals(null, clipboard.getString());
    clipboard.setString("七七 copy");
    assertEquals("七七 copy", clipboard.getString());
  }
}
