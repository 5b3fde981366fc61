/*
 * A single shared instance, returned by get every time, forwards messages to Log.d under the
 * caller's tag.
 */
package app.worker.core;

import android.util.Log;

/**
 * Shared debug logger of the work internals.
 */
public final class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger get() {
        return INSTANCE;
    }

    public void log(String tag, String message) {
        Log.d(tag, message);
    }
}
