/*
 * Runs as a foreground service that waits for the global development-settings flag to turn on. If
 * the flag already reads 1 when the service starts, it posts the reminder notification and stops
 * at once. Otherwise it shows an ongoing notification with id 2 and goes foreground. It then
 * registers a DeveloperOptionsObserver on that setting's URI and posts a 15-minute
 * DelayedRunnable. Both use the one main-looper handler and receive this service. onDestroy
 * unregisters the observer and clears every pending handler callback.
 */
package ai.raltanor.setup;

import ai.raltanor.R;

import common.DelayedRunnable;
import app.worker.core.RestrictionsSource;

import notification.ForegroundServiceCompat;
import notification.NotificationBuilder;

import filter.policy.PolicyUtils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import app.pairing.DeveloperOptionsObserver;

/** A foreground service that waits for Developer options and shows a reminder. */
public final class DeveloperOptionsWatcher extends Service {
    public static int flags;


    /**
     * Shared by the observer and the timeout runnable, so clearing its callbacks in onDestroy
     * cancels the timeout as well.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Non-null exactly while an observer is registered; onStartCommand checks it so repeated
     * starts never register a second observer or post a second timeout.
     */
    public DeveloperOptionsObserver contentObserver;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        DeveloperOptionsObserver observer = contentObserver;
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        contentObserver = null;
        // Drop any pending timeout callback so it does not fire after the service has stopped.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default of 0 makes a missing setting count as disabled.
        if (Settings.Global
                        .getInt(getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0)
                == 1) {
            // Developer options were already enabled before this service was started.
            showReminder();
            // START_NOT_STICKY means the system will not recreate the service on its own after
            // killing it.
            return START_NOT_STICKY;
        }

        NotificationBuilder notification = RestrictionsSource.notificationBuilder(this);
        notification.contentTitle = NotificationBuilder.limitLength(getString(R.string.watcher_title));
        notification.contentText =
                NotificationBuilder.limitLength(
                        getString(R.string.watcher_text, getString(PolicyUtils.appNameRes())));
        notification.setFlags(Notification.FLAG_ONGOING_EVENT);
        notification.setFlags(Notification.FLAG_ONLY_ALERT_ONCE);
        notification.channelId = "service";
        Notification notificationObj = notification.build();
        // On API 34 and above the API-34 helper starts the foreground state; below 34 the plain
        // startForeground call does, always with notification id 2.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 34) {
            if (sdk >= 34) {
                ForegroundServiceCompat.startForegroundApi34(this, 2, notificationObj);
            } else if (sdk >= 29) {
                ForegroundServiceCompat.startForegroundApi29(this, 2, notificationObj);
            } else {
                startForeground(2, notificationObj);
            }
        } else {
            startForeground(2, notificationObj);
        }

        // Only the first start registers and arms the timeout; later starts just re-post the
        // ongoing notification.
        if (contentObserver == null) {
            DeveloperOptionsObserver observer = new DeveloperOptionsObserver(this, handler);
            getContentResolver()
                    .registerContentObserver(
                            Settings.Global.getUriFor(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED),
                            false,
                            observer);
            contentObserver = observer;

            // Timeout after 15 minutes.
            handler.postDelayed(new DelayedRunnable(7, this), 900000L);
        }
        return START_NOT_STICKY;
    }

    /**
     * Posts the reminder under id 3, separate from the ongoing id 2, so removing the foreground
     * notification afterwards leaves the reminder visible; then stops the service, which runs
     * onDestroy cleanup.
     */
    public void showReminder() {
        NotificationBuilder reminder = RestrictionsSource.notificationBuilder(this);
        reminder.contentTitle = NotificationBuilder.limitLength(getString(R.string.reminder_title));
        reminder.contentText = NotificationBuilder.limitLength(getString(R.string.reminder_text));
        reminder.setFlags(Notification.FLAG_AUTO_CANCEL);
        // Defaults and the lights flag are set on the underlying Notification before build() so
        // the reminder plays the default sound, vibration and lights; auto-cancel dismisses it on
        // tap.
        Notification base = reminder.notification;
        base.defaults = Notification.DEFAULT_ALL;
        base.flags |= Notification.FLAG_SHOW_LIGHTS;
        reminder.channelId = "reminder";
        Notification reminderObj = reminder.build();
        getSystemService(NotificationManager.class).notify(3, reminderObj);
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }
}
