package app.scheduler;

/**
 * Holds the shared scheduler.
 */
public final class e_2 {
    public static final e_2 d = new e_2();
    public final c_2 c = new c_2(k_2.d, "DefaultDispatcher-worker");
}
