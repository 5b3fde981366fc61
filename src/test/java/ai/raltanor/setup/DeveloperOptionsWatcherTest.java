/*
 * Checks DeveloperOptionsWatcher as a foreground service. When the global development-settings
 * flag turns on, it posts a reminder notification and stops itself. If nothing changes, it stops
 * after fifteen minutes without posting any reminder.
 */
package ai.raltanor.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.raltanor.R;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class DeveloperOptionsWatcherTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = ctx.getContentResolver();
    private final NotificationManager notifications = ctx.getSystemService(NotificationManager.class);

    private ShadowService startWatcher() {
        // The flag starts at 0 so that only a later change can trigger the reminder.
        Settings.Global.putInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        ShadowService watcher = shadowOf(Robolectric.buildService(DeveloperOptionsWatcher.class).create().startCommand(0, 1).get());
        // The foreground notification uses ID 2, separate from the reminder's ID 3 that the tests
        // look up.
        assertEquals(2, watcher.getLastForegroundNotificationId());
        return watcher;
    }

    @Test
    public void remindsWhenDeveloperOptionsTurnOn() {
        ShadowService watcher = startWatcher();
        // Idling the main looper runs any pending work, so the absence of a reminder is checked
        // after the start has fully settled.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(3));

        Settings.Global.putInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        // notifyChange is called explicitly so that registered content observers are told the
        // setting changed.
        resolver.notifyChange(Settings.Global.getUriFor(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED), null);
        shadowOf(Looper.getMainLooper()).idle();

        Notification reminder = shadowOf(notifications).getNotification(3);
        assertEquals(ctx.getString(R.string.reminder_title), reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("reminder", reminder.getChannelId());
        assertTrue(watcher.isStoppedBySelf());
    }

    @Test
    public void stopsAtTheTimeoutWithoutReminder() {
        ShadowService watcher = startWatcher();
        // At 14 minutes the service is still running; the next minute reaches the 15-minute
        // timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertFalse(watcher.isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(watcher.isStoppedBySelf());
        // Besides stopping itself, the service must also leave the foreground, and no reminder may
        // have been posted.
        assertTrue(watcher.isForegroundStopped());
        assertNull(shadowOf(notifications).getNotification(3));
    }
}
