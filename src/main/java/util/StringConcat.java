/*
 * Concatenation helpers; the builder form appends to the caller's builder, so repeated calls
 * accumulate, e.g. builder "a" with "b" and "," returns "ab,".
 */
package util;

public final class StringConcat {
    private StringConcat() {
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    // Appends the value and the suffix, and gives the whole text built so far.
    public static String concat(StringBuilder sb, String value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }
}
