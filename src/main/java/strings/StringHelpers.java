package strings;

import java.util.List;

import kotlin.text.StringsKt;

/** String helpers that compiled Kotlin code calls. */
public final class StringHelpers {
    private StringHelpers() {
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }

    public static boolean containsChar(CharSequence text, char ch) {
        return S1.e_2.g0(text, ch);
    }

    // The string without its first n characters.
    public static String drop(int n, String text) {
        return text.substring(Math.min(n, text.length()));
    }

    // Empty or only whitespace.
    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    // Splits at every delimiter character; empty pieces are kept.
    public static List<String> split(CharSequence text, char[] delimiters) {
        return StringsKt.split(text, delimiters, false, 0);
    }

    // The part after the first delimiter, or missing when there is none.
    public static String substringAfter(String text, char delimiter, String missing) {
        int index = text.indexOf(delimiter);
        return index < 0 ? missing : text.substring(index + 1);
    }

    // The part before the first delimiter, or the whole string when there is none.
    public static String substringBefore(String text, char delimiter) {
        return S1.e_2.v0(text, delimiter);
    }
}
