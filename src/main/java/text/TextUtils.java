package text;

/** String helpers that compiled Kotlin code calls. */
public final class TextUtils {
    private TextUtils() {
    }

    // Index of the first occurrence; mask 6 leaves start index 0 and case-sensitive.
    public static int indexOfChar(String text, char ch, int mask) {
        return S1.e_2.l0(text, ch, mask);
    }

    // The part after the last delimiter, or missing when there is none.
    public static String substringAfterLast(String text, char delimiter, String missing) {
        int index = text.lastIndexOf(delimiter);
        return index < 0 ? missing : text.substring(index + 1);
    }

    // The part before the first delimiter, or the whole string when there is none.
    public static String substringBefore(String text, char delimiter) {
        return S1.e_2.v0(text, delimiter);
    }
}
