package collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function1;

/** Collection helpers that compiled Kotlin code calls. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    // The two lists one after the other.
    public static ArrayList concat(List first, List second) {
        ArrayList result = new ArrayList(first.size() + second.size());
        result.addAll(first);
        result.addAll(second);
        return result;
    }

    public static String join(Iterable elements, CharSequence separator, Function1 transform, int mask) {
        return joinToString(elements, separator, transform, mask);
    }

    /**
     * Joins the elements into one string. Mask bits mark the defaulted arguments: bit 0 the
     * separator (", "), bit 5 the transform (none); bits 1 to 4 (prefix, postfix, limit,
     * truncation text) are always defaulted here, so there is no prefix, postfix or limit.
     */
    public static String joinToString(Iterable elements, CharSequence separator, Function1 transform, int mask) {
        if ((mask & 1) != 0) {
            separator = ", ";
        }
        if ((mask & 32) != 0) {
            transform = null;
        }
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (Object element : elements) {
            if (++count > 1) {
                sb.append(separator);
            }
            if (transform != null) {
                sb.append((CharSequence) transform.invoke(element));
            } else if (element instanceof CharSequence) {
                sb.append((CharSequence) element);
            } else if (element instanceof Character) {
                sb.append(((Character) element).charValue());
            } else {
                sb.append(element);
            }
        }
        return sb.toString();
    }

    // The elements of the collection followed by those of the iterable.
    public static List plus(Collection first, Iterable second) {
        ArrayList result = new ArrayList(first);
        for (Object element : second) {
            result.add(element);
        }
        return result;
    }

    // The elements in natural order.
    public static List sorted(Iterable elements) {
        ArrayList result = toArrayList(elements);
        Collections.sort(result);
        return result;
    }

    public static List toList(Iterable elements) {
        return toArrayList(elements);
    }

    // The distinct elements, in their first-seen order.
    public static Set toSet(Iterable elements) {
        Set result = new LinkedHashSet();
        for (Object element : elements) {
            result.add(element);
        }
        return result;
    }

    private static ArrayList toArrayList(Iterable elements) {
        ArrayList result = new ArrayList();
        for (Object element : elements) {
            result.add(element);
        }
        return result;
    }
}
