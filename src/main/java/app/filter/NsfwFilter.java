/*
 * Decides whether text, or the search terms in a URL, look like adult content, using fixed English
 * and Hebrew word lists. hasNsfwQuery parses a URL and decodes its query and fragment with
 * parseQuery. For each search-style key, it lowercases the value, strips accents and passes it to
 * isNsfw twice: once as is, and once with look-alike digits and symbols swapped for letters.
 * isNsfw runs three passes: substring terms in the text with separators removed, then whole words
 * (also retried with one leading Hebrew letter dropped), then multi-word phrases against the
 * rejoined words. All state is static and built once in the static initializer.
 */
package app.filter;

import app.worker.core.RestrictionsSource;

import kotlin.Pair;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

import errors.ErrorLogger;

import model.Failure;

import kotlin.text.StringsKt;

import util.StringConcat;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class NsfwFilter {
    /**
     * Matched as substrings, so they also hit inside longer words and across removed separators.
     */
    public static final List ADULT_TERMS;
    /**
     * Matched only as whole words. Entries that contain a space are used only by the phrase pass
     * at the end of isNsfw.
     */
    public static final Set ADULT_WORDS;
    /**
     * Parameter names, compared after lowercasing, whose values count as search text; values under
     * any other name are ignored.
     */
    public static final Set QUERY_KEYS;
    public static final Object CHAR_SUBSTITUTIONS;
    /**
     * Checked against the first character of each word longer than two characters; a hit drops
     * that character before a second lookup.
     */
    public static final Set HEBREW_FINAL_LETTERS;

    static {
        ADULT_TERMS = ArraysKt.asList(new String[]{
                "porn", "xxx", "hentai", "onlyfans", "xvideos", "xnxx", "xhamster",
                "redtube", "youporn", "brazzers", "chaturbate", "nsfw", "rule34",
                "פורנו", "פורנוגרפ"
        });

        ADULT_WORDS = SetsKt.setOf(new String[]{
                "sex", "sexy", "sexual", "nude", "nudes", "nudity", "naked", "erotic", "erotica",
                "boobs", "boob", "tits", "titties", "pussy", "dick", "cock", "penis", "vagina",
                "milf", "fetish", "bdsm", "orgy", "masturbate", "masturbation", "horny", "stripper",
                "striptease", "escort", "escorts", "hookup", "camgirl", "camgirls", "webcam sex",
                "lingerie", "playboy", "blowjob", "anal", "threesome", "nsfl", "סקס", "סקסי", "עירום",
                "עירומה", "עירומות", "ערום", "ערומה", "אירוטי", "אירוטית", "אירוטיקה", "חשפנית",
                "חשפניות", "חשפנות", "זונה", "זונות"
        });

        QUERY_KEYS = SetsKt.setOf(new String[]{
                "q", "query", "p", "search_query", "text", "wd", "search", "s", "k", "term", "keyword", "keywords"
        });

        // Look-alike characters mapped to the letters they stand for
        Pair[] substitutions = new Pair[8];
        substitutions[0] = new Pair('0', 'o');
        substitutions[1] = new Pair('1', 'i');
        substitutions[2] = new Pair('3', 'e');
        substitutions[3] = new Pair('4', 'a');
        substitutions[4] = new Pair('5', 's');
        substitutions[5] = new Pair('7', 't');
        substitutions[6] = new Pair('@', 'a');
        substitutions[7] = new Pair('$', 's');
        CHAR_SUBSTITUTIONS = MapsKt.mapOf(substitutions);

        HEBREW_FINAL_LETTERS = SetsKt.setOf(new Character[]{
                'ה', 'ו', 'ב', 'ל', 'מ', 'ש', 'כ'
        });
    }

    public static boolean isNsfw(String text) throws IOException {
        // Blank input, including whitespace only, is never flagged.
        if (StringsKt.isBlank(text)) {
            return false;
        }
        StringBuilder filtered = new StringBuilder();
        int count = text.length();

        // Drops spaces and punctuation so that split-up terms still match, e.g. "x.x.x" becomes
        // "xxx".
        for (int i = 0; i < count; ++i) {
            char ch = text.charAt(i);
            if (Character.isLetterOrDigit(ch)) {
                filtered.append(ch);
            }
        }

        String normalizedText = filtered.toString();
        for (Object term : ADULT_TERMS) {
            // Case-sensitive, so callers must lowercase first, as hasNsfwQuery does; otherwise
            // "XXX" is missed by this pass.
            if (StringsKt.contains(normalizedText, (String) term, false)) {
                return true;
            }
        }

        // Splits on runs of characters that are neither letters nor digits. For example, "-hi
        // there-" gives "", "hi", "there", "", and the empty pieces are dropped below.
        Pattern p = Pattern.compile("[^\\p{L}\\p{N}]+");
        Matcher m = p.matcher(text);
        Iterable words;
        if (!m.find()) {
            // No separator was found, so the whole text goes to RestrictionsSource.listOf as the
            // word source.
            words = RestrictionsSource.listOf(text.toString());
        } else {
            ArrayList parts = new ArrayList(10);
            int next = 0;
            do {
                parts.add(text.subSequence(next, m.start()).toString());
                next = m.end();
            } while (m.find());
            // Adds the tail after the last separator, which is empty when the text ends with a
            // separator.
            parts.add(text.subSequence(next, text.length()).toString());
            words = parts;
        }

        ArrayList filteredWords = new ArrayList();
        for (Object element : words) {
            if (((String) element).length() > 0) {
                filteredWords.add(element);
            }
        }

        // Rejoined with single spaces for the phrase pass, so "webcam--sex" becomes "webcam sex".
        String joinedWords = CollectionsKt.joinToString(filteredWords, " ", "", "", -1, "...", null);
        if (!filteredWords.isEmpty()) {
            int size = filteredWords.size();
            for (int i = 0; i < size; ++i) {
                String word = (String) filteredWords.get(i);
                if (ADULT_WORDS.contains(word)) {
                    return true;
                }

                // Drop a leading one-letter Hebrew prefix before matching again
                if (word.length() > 2) {
                    if (word.length() == 0) {
                        throw new NoSuchElementException("Char sequence is empty.");
                    }

                    Character first = word.charAt(0);
                    // For "הסקס" (four letters, starting with 'ה') the lookup runs again on "סקס".
                    // Words of one or two letters keep their first letter.
                    if (HEBREW_FINAL_LETTERS.contains(first)) {
                        word = StringsKt.drop(word, 1);
                    }
                }

                if (ADULT_WORDS.contains(word)) {
                    return true;
                }
            }
        }

        if (ADULT_WORDS != null && ADULT_WORDS.isEmpty()) {
            return false;
        }

        // Phrases containing a space are matched against the space-joined words
        for (Object element : ADULT_WORDS) {
            String phrase = (String) element;
            // Padding both sides with spaces lets a phrase match only on word boundaries, so the
            // words "xwebcam sexy" do not match "webcam sex".
            if (StringsKt.contains(phrase, ' ', false)
                    && StringsKt.contains(StringConcat.concat(" ", joinedWords, " "), " " + phrase + " ", false)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasNsfwQuery(String url) {
        try {
            Object parsed;
            try {
                // Any exception from the constructor, such as for a malformed or null url, goes to
                // ErrorLogger.createFailure. A Failure result makes the method return false
                // instead of throwing.
                parsed = new URI(url);
            } catch (Throwable e) {
                parsed = ErrorLogger.createFailure(e);
            }

            URI uri = (URI) (parsed instanceof Failure ? null : parsed);
            if (uri == null) {
                return false;
            }

            // Both query and fragment are searched, so "#q=..." counts the same as "?q=...". The
            // raw forms are passed so that parseQuery does the decoding.
            List params = CollectionsKt.plus(parseQuery(uri.getRawQuery()), parseQuery(uri.getRawFragment()));
            int size = params.size();
            for (int i = 0; i < size; ++i) {
                Pair it = (Pair) params.get(i);
                String key = (String) it.getFirst();
                String value = (String) it.getSecond();
                Locale locale = Locale.ROOT;
                // Locale.ROOT keeps lowercasing independent of the device language, so "Q" and "q"
                // both match.
                if (QUERY_KEYS.contains(key.toLowerCase(locale))) {
                    String text = value.toLowerCase(locale);
                    // NFD splits an accented letter into a base letter plus a mark, e.g. "pörn"
                    // becomes "po" + mark + "rn", and the loop below leaves "porn".
                    text = Normalizer.normalize(text, Normalizer.Form.NFD);
                    int count = text.length();
                    StringBuilder stripped = new StringBuilder();

                    // Type 6 is Character.NON_SPACING_MARK: removes the accents split off by NFD
                    for (int j = 0; j < count; ++j) {
                        char ch = text.charAt(j);
                        if (Character.getType(ch) != 6) {
                            stripped.append(ch);
                        }
                    }

                    String strippedText = stripped.toString();
                    if (isNsfw(strippedText)) {
                        return true;
                    }

                    // Retry with look-alike characters replaced by letters
                    ArrayList substituted = new ArrayList(strippedText.length());
                    for (int j = 0; j < strippedText.length(); ++j) {
                        char ch = strippedText.charAt(j);
                        Character replacement = (Character) ((Map) CHAR_SUBSTITUTIONS).get(ch);
                        if (replacement != null) {
                            ch = replacement;
                        }
                        substituted.add(Character.valueOf(ch));
                    }

                    if (isNsfw(CollectionsKt.joinToString(substituted, "", "", "", -1, "...", null))) {
                        return true;
                    }
                }
            }

            return false;
        } catch (Throwable thrown) {
            // Rethrows the original exception unchanged, including the checked IOException from
            // isNsfw, which this method does not declare.
            throw rethrow(thrown);
        }
    }

    /**
     * Splits on '&' and decodes both name and value. A pair without '=' gets an empty value. A
     * pair that fails to decode, such as one holding "%zz", is dropped and the rest are kept. Null
     * or empty input returns EmptyList.INSTANCE.
     */
    public static List parseQuery(String raw) {
        if (raw != null && raw.length() != 0) {
            // Empty pieces are kept, so "a&&b" yields a pair with an empty name and value that no
            // query key matches.
            Iterable pairs = StringsKt.split(raw, new char[]{'&'}, false, 0);
            ArrayList result = new ArrayList();

            for (Object element : pairs) {
                String it = (String) element;
                // Only the first '=' splits, so "a=b=c" gives name "a" and value "b=c".
                String name = StringsKt.substringBefore(it, '=', it);
                String value = StringsKt.substringAfter(it, '=', "");

                Object decoded;
                try {
                    // URLDecoder also turns '+' into a space, so "red+hot" decodes to "red hot".
                    decoded = new Pair(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (Throwable e) {
                    decoded = ErrorLogger.createFailure(e);
                }

                if (decoded instanceof Failure) {
                    decoded = null;
                }

                Pair entry = (Pair) decoded;
                if (entry != null) {
                    result.add(entry);
                }
            }
            return result;
        }
        return EmptyList.INSTANCE;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so nothing is checked and the original Throwable is
        // thrown as is.
        throw (T) thrown;
    }
}
