/*
 * Static hash step; int arithmetic wraps on overflow, and value must not be null.
 */
package hashing;

public final class HashUtils {
    private HashUtils() {
    }

    // Folds the value's hash into the running hash: (hash + value.hashCode()) * multiplier.
    public static int combine(Object value, int hash, int multiplier) {
        return (value.hashCode() + hash) * multiplier;
    }
}
