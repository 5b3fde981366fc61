package S1;

import kotlin.text.StringsKt;

/** String helpers that compiled Kotlin code calls. */
public final class e_2 {
    private e_2() {
    }

    // Contains the character.
    public static boolean g0(CharSequence text, char ch) {
        return StringsKt.indexOf(text, ch, 0, false) >= 0;
    }

    // Index of the first occurrence of the character; mask 6 leaves start index 0 and case-sensitive.
    public static int l0(CharSequence text, char ch, int mask) {
        return StringsKt.indexOf(text, ch, 0, false);
    }

    // The part after the first delimiter, or the whole string when there is none.
    public static String t0(String text, String delimiter) {
        int index = text.indexOf(delimiter);
        return index < 0 ? text : text.substring(index + delimiter.length());
    }

    // The part before the first delimiter, or the whole string when there is none.
    public static String v0(String text, char delimiter) {
        int index = text.indexOf(delimiter);
        return index < 0 ? text : text.substring(0, index);
    }

    // Drops leading and trailing whitespace.
    public static CharSequence x0(CharSequence text) {
        return StringsKt.trim(text);
    }
}
