/*
 * Wraps the Kotlin standard library, e.g. "a.b.c" with '.' gives "a", and "abc" gives "abc".
 */
package text;

import kotlin.text.StringsKt;

/** String helpers. */
public final class TextUtils {
    private TextUtils() {
    }

    // The part before the first delimiter, or the whole string when there is none.
    public static String substringBefore(String text, char delimiter) {
        return StringsKt.substringBefore(text, delimiter, text);
    }
}
