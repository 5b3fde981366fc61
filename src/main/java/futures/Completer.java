/*
 * Wraps one ResolvableFuture; set and setException return whether this call completed it, so only
 * the first completion takes effect and later ones return false.
 */
package futures;

import androidx.concurrent.futures.ResolvableFuture;

/**
 * Completes its future once, with a value or a failure.
 */
public final class Completer {
    public final ResolvableFuture<Object> future = ResolvableFuture.create();

    public boolean set(Object value) {
        return future.set(value);
    }

    public boolean setException(Throwable th) {
        return future.setException(th);
    }
}
