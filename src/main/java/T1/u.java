package T1;

/**
 * Debug text helpers.
 */
public final class u {
    private u() {
    }

    /** The object's identity hash in hex. */
    public static String i(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }
}
