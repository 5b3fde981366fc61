package M1;

/** Null checks and equality that compiled Kotlin code calls. */
public final class h_2 {
    private h_2() {
    }

    // Equality that accepts nulls on either side.
    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    // Throws if a platform call returned null where a value is required.
    public static void d(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    // Throws if a non-null parameter was passed null.
    public static void e(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + paramName);
        }
    }
}
