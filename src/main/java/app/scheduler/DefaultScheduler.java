/*
 * Creates the one shared CoroutineScheduler, sized by PoolSizes.BLOCKING_THREADS, when the class
 * loads, and exposes it through INSTANCE.
 */
package app.scheduler;

/**
 * Holds the shared scheduler.
 */
public final class DefaultScheduler {
    public static final DefaultScheduler INSTANCE = new DefaultScheduler();
    public final CoroutineScheduler scheduler = new CoroutineScheduler(PoolSizes.BLOCKING_THREADS, "DefaultDispatcher-worker");
}
