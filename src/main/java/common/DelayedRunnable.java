/*
 * run treats the owner as a DeveloperOptionsWatcher whatever the kind, removing its foreground
 * notification and stopping the service.
 */
package common;

import ai.raltanor.setup.DeveloperOptionsWatcher;

import android.app.Service;

/**
 * A delayed task chosen by kind. Kind 7 is DeveloperOptionsWatcher's 15-minute timeout: the watcher
 * leaves the foreground and stops without posting the reminder.
 */
public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final Object owner;

    public DelayedRunnable(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        // The owner must be a DeveloperOptionsWatcher; any other object throws ClassCastException.
        DeveloperOptionsWatcher watcher = (DeveloperOptionsWatcher) owner;
        watcher.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        watcher.stopSelf();
    }
}
