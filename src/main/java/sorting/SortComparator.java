/*
 * compare casts both arguments to Pair with String parts, so other element types throw
 * ClassCastException; the package breaks ties, so labels like "Mail" and "mail" still order
 * consistently.
 */
package sorting;

import java.util.Comparator;

import kotlin.Pair;

/** Orders launcher entries (package, label) by label ignoring case, then by package. */
public final class SortComparator implements Comparator<Object> {
    // kind 2 is the launcher entry order, the only kind there is.
    public SortComparator(int kind) {
    }

    @Override
    public int compare(Object a, Object b) {
        Pair first = (Pair) a;
        Pair second = (Pair) b;
        int byLabel = String.CASE_INSENSITIVE_ORDER.compare((String) first.getSecond(), (String) second.getSecond());
        return byLabel != 0 ? byLabel : ((String) first.getFirst()).compareTo((String) second.getFirst());
    }
}
