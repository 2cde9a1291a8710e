/*
 * Posts, replaces and removes local Android notifications on behalf of JavaScript through
 * synchronous bridge methods. The constructor registers the single notification channel first, so
 * it exists before localNotification posts to it. Each notification is built with the app's
 * launcher icon and a tap action that either opens a URL or brings up an activity of the app.
 * Notification ids passed from JavaScript tie the three methods together: posting again with an id
 * replaces that notification, and cancelling with it removes it.
 */
package linj.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = LinjNotificationsModule.NAME)
public class LinjNotificationsModule extends ReactContextBaseJavaModule {
    public static final String NAME = "LinjNotifications";
    /**
     * Every notification goes to this one channel, so on Android O and later its importance and
     * sound come from the channel's settings rather than from the builder.
     */
    private static final String CHANNEL_ID = "linj.Notifications";
    private static final String CHANNEL_NAME = "Linj-Notifications";
    private static final String CHANNEL_DESCRIPTION = "Local Notifications";

    private final ReactApplicationContext reactContext;

    public LinjNotificationsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Runs each time the module is constructed; registering a channel id that already exists
        // does not reset settings the user has changed for it.
        createNotificationChannel();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.setDescription(CHANNEL_DESCRIPTION);
            NotificationManager notificationManager = reactContext.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public void localNotification(
            int id,
            String title,
            String body,
            String url,
            boolean playSound,
            String color
    ) {
        Resources resources = reactContext.getResources();
        // The icon is looked up by resource name in the app's own package; getIdentifier returns 0
        // when no such mipmap exists.
        int icon = resources.getIdentifier(
                "ic_launcher", "mipmap", reactContext.getPackageName()
        );
        Intent intent;
        if (url != null) {
            // normalizeScheme lowercases the scheme, so "HTTPS" becomes "https" and resolves like
            // the lowercase form.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url).normalizeScheme());
        } else {
            // Without a URL the tap opens the activity in front now, or the package's MainActivity
            // when no activity is current.
            Class activityClass = null;
            Activity mainActivity = reactContext.getCurrentActivity();
            if (mainActivity != null) {
                activityClass = mainActivity.getClass();
            } else {
                try {
                    activityClass = Class.forName(
                            reactContext.getPackageName() + ".MainActivity"
                    );
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            intent = new Intent(reactContext, activityClass);
        }
        int pendingIntentFlags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE;
        }
        // With request code 0, notifications whose intents compare equal share one PendingIntent;
        // FLAG_IMMUTABLE is set from Android M onward so the intent cannot be altered by the
        // receiver.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                reactContext,
                0,
                intent,
                pendingIntentFlags
        );
        NotificationCompat.Builder builder = new NotificationCompat.Builder(reactContext, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title);
        // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB"; an
        // IllegalArgumentException from a bad value is not caught here.
        if (color != null)
            builder.setColor(Color.parseColor(color));
        builder
                .setContentText(body);
        // The default sound and the priority only take effect below Android O, where no channel
        // controls them.
        if (playSound)
            builder.setDefaults(Notification.DEFAULT_SOUND);
        // Auto-cancel removes the notification when the user taps it.
        builder
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager notificationManager = reactContext.getSystemService(NotificationManager.class);
        // Posting with an id that is already showing replaces that notification instead of adding
        // another.
        notificationManager.notify(id, builder.build());
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public void cancelNotification(int id) {
        NotificationManager notificationManager = reactContext.getSystemService(NotificationManager.class);
        // Removes only the notification this app posted under that id.
        notificationManager.cancel(id);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public void cancelAllNotifications() {
        NotificationManager notificationManager = reactContext.getSystemService(NotificationManager.class);
        // Clears every notification this app has posted, whatever its id.
        notificationManager.cancelAll();
    }

    @Override
    public String getName() {
        return NAME;
    }
}
