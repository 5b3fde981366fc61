package text;

import kotlin.text.StringsKt;

public final class StringSearch {
    private StringSearch() {
    }

    public static boolean contains(CharSequence haystack, CharSequence needle, boolean ignoreCase) {
        return StringsKt.contains(haystack, needle, ignoreCase);
    }
}
