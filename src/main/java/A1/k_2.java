package A1;

import java.util.LinkedHashSet;
import java.util.Set;

/** Set conversion that compiled Kotlin code calls. */
public final class k_2 {
    private k_2() {
    }

    // The distinct elements, in their order.
    public static <T> Set<T> f0(Iterable<? extends T> elements) {
        Set<T> set = new LinkedHashSet<>();
        for (T element : elements) {
            set.add(element);
        }
        return set;
    }
}
