package Y1;

/**
 * Parallelism argument check.
 */
public final class b {
    private b() {
    }

    public static void a(int parallelism) {
        if (parallelism < 1) {
            throw new IllegalArgumentException("Expected positive parallelism level, but got " + parallelism);
        }
    }
}
