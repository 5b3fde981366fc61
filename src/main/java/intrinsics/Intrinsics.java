package intrinsics;

/** Null checks and equality that compiled Kotlin code calls, by their Kotlin names (see M1.h_2). */
public final class Intrinsics {
    private Intrinsics() {
    }

    public static boolean areEqual(Object first, Object second) {
        return M1.h_2.a(first, second);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        M1.h_2.d(value, expression);
    }

    public static void checkNotNullParameter(Object value, String paramName) {
        M1.h_2.e(value, paramName);
    }
}
