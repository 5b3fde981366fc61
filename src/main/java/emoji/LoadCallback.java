/*
 * Relays one load outcome to the Helpers callback, then always shuts the executor down, whether
 * the callback returns or throws.
 */
package emoji;

import java.util.concurrent.ThreadPoolExecutor;

import workmodel.Helpers;

/**
 * Passes the load outcome on to the callback, then shuts the loading executor down.
 */
public final class LoadCallback {
    public final Helpers callback;
    public final ThreadPoolExecutor executor;

    public LoadCallback(Helpers callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    public void loaded(Object metadata) {
        try {
            callback.loaded(metadata);
        } finally {
            // This finally block runs even when callback.loaded throws; the exception still
            // reaches the caller after shutdown.
            executor.shutdown();
        }
    }

    public void fail(Throwable th) {
        try {
            callback.fail(th);
        } finally {
            executor.shutdown();
        }
    }
}
