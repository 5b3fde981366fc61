package F;

/** Helpers of generated hashCode and toString methods. */
public final class a_2 {
    private a_2() {
    }

    // Folds the value's hash into the running hash: (hash + value.hashCode()) * multiplier.
    public static int e(Object value, int hash, int multiplier) {
        return (value.hashCode() + hash) * multiplier;
    }

    public static String n(String prefix, String value, String suffix) {
        return prefix + value + suffix;
    }

    public static String p(StringBuilder sb, String value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }
}
