/*
 * Computes the blocking thread count once, at class load, from the processor count. The private
 * constructor keeps the class from being instantiated.
 */
package app.scheduler;

/**
 * Pool sizes of the shared scheduler.
 */
public final class PoolSizes {
    /** Threads for blocking work: 64, or the processor count when that is larger. */
    public static final int BLOCKING_THREADS = Math.max(64, Runtime.getRuntime().availableProcessors());

    private PoolSizes() {
    }
}
