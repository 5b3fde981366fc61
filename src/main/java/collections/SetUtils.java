package collections;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Set helpers that compiled Kotlin code calls. */
public final class SetUtils {
    private SetUtils() {
    }

    // The set without the element, in the same order.
    public static Set minus(Object element, Set set) {
        Set result = new LinkedHashSet(set);
        result.remove(element);
        return result;
    }

    // A read-only set of the elements, in their order.
    public static <T> Set<T> setOf(T[] elements) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(elements)));
    }
}
