/*
 * Robolectric tests for posting, replacing and cancelling local notifications, inspected through
 * the shadow NotificationManager. They also check where a tap leads: a given URL opens as an
 * ACTION_VIEW intent, and otherwise MainActivity is launched.
 */
package wa.qiqidongman;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import linj.notifications.LinjNotificationsModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LinjNotificationsTest {
  private final LinjNotificationsModule notifications = TestHost.module(LinjNotificationsModule.class);
  private final ShadowNotificationManager manager =
      shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));

  /**
   * Pulls the Intent saved inside the posted notification's content PendingIntent.
   */
  private Intent tapIntent(int id) {
    return shadowOf(manager.getNotification(id).contentIntent).getSavedIntent();
  }

  @Test
  public void postOpeningUrlThenCancelOneAndAll() {
    // The URL scheme goes in upper case and comes back lower-cased. "#FF0000" becomes the color
    // 0xFFFF0000, with full alpha.
    notifications.localNotification(7, "Title", "Body", "HTTPS://example.com/a", false, "#FF0000");
    Notification posted = manager.getNotification(7);
    // Every notification is posted on the linj.Notifications channel.
    assertEquals("linj.Notifications", posted.getChannelId());
    assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Body", posted.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(0xFFFF0000, posted.color);
    // The small icon must be the app's ic_launcher mipmap.
    int icon = RuntimeEnvironment.getApplication().getResources().getIdentifier("ic_launcher", "mipmap", "wa.qiqidongman");
    assertEquals(icon, posted.getSmallIcon().getResId());
    assertEquals(Intent.ACTION_VIEW, tapIntent(7).getAction());
    assertEquals("https://example.com/a", tapIntent(7).getDataString());

    notifications.localNotification(8, "Second", "Body", null, true, null);
    // Cancelling by id removes only that notification, and cancelAll clears the rest.
    notifications.cancelNotification(7);
    assertEquals(1, manager.size());
    notifications.cancelAllNotifications();
    assertEquals(0, manager.size());
  }

  @Test
  public void withoutUrlTapOpensActivityInFrontElseMainActivity() {
    notifications.localNotification(1, "Title", "Body", null, false, null);
    assertEquals(MainActivity.class.getName(), tapIntent(1).getComponent().getClassName());
    // After an activity starts, reposting id 1 replaces the earlier notification instead of adding
    // a second one, and a tap still targets MainActivity.
    TestHost.launch();
    notifications.localNotification(1, "Replaced", "Body", null, false, null);
    assertEquals(1, manager.size());
    assertEquals("Replaced", manager.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
    assertEquals(MainActivity.class.getName(), tapIntent(1).getComponent().getClassName());
  }
}
