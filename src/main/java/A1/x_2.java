package A1;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Set builder that compiled Kotlin code calls. */
public final class x_2 {
    private x_2() {
    }

    // A read-only set of the elements, in their order.
    public static <T> Set<T> e0(T[] elements) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(elements)));
    }
}
