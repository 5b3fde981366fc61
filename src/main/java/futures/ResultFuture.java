/*
 * Only holds a ResolvableFuture created at construction; completing it goes through inner's own
 * methods.
 */
package futures;

import androidx.concurrent.futures.ResolvableFuture;

/**
 * A settable future; inner is what waiters and listeners use.
 */
public final class ResultFuture {
    public final ResolvableFuture<Object> inner = ResolvableFuture.create();
}
