package app.scheduler;

/**
 * Pool sizes of the shared scheduler.
 */
public final class k_2 {
    /** Threads for blocking work: 64, or the processor count when that is larger. */
    public static final int d = Math.max(64, Runtime.getRuntime().availableProcessors());

    private k_2() {
    }
}
