/*
 * Watches for content changes and, on each one, checks whether developer options are on and if so
 * asks the watcher to show its reminder.
 */
package app.pairing;

import ai.raltanor.setup.DeveloperOptionsWatcher;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

public final class DeveloperOptionsObserver extends ContentObserver {
    public final DeveloperOptionsWatcher watcher;

    public DeveloperOptionsObserver(DeveloperOptionsWatcher developerOptionsWatcher, Handler handler) {
        super(handler);
        this.watcher = developerOptionsWatcher;
    }

    @Override // android.database.ContentObserver
    public final void onChange(boolean selfChange) {
        DeveloperOptionsWatcher developerOptionsWatcher = this.watcher;
        // The global setting is read fresh on every change, defaulting to 0 when absent, so only a
        // value of exactly 1 triggers showReminder.
        if (Settings.Global.getInt(developerOptionsWatcher.getContentResolver(), "development_settings_enabled", 0) == 1) {
            int flags = DeveloperOptionsWatcher.flags;
            developerOptionsWatcher.showReminder();
        }
    }
}
