package util;

public final class NumberUtils {
    private NumberUtils() {
    }

    // The value limited to the range min..max.
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
