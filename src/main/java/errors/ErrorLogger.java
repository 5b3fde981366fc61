/*
 * Static helpers that log a throwable at warning level under one tag; createFailure logs before
 * wrapping, so every Failure it returns was logged.
 */
package errors;

import android.util.Log;

import model.Failure;

/** Logs caught throwables; createFailure also wraps one as a failed result. */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static Failure createFailure(Throwable exception) {
        capture(exception);
        return new Failure(exception);
    }

    public static void capture(Throwable exception) {
        Log.w("Raltanor", "Caught", exception);
    }
}
