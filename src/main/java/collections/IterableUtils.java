package collections;

import java.util.Collection;

public final class IterableUtils {
    private IterableUtils() {
    }

    // The size of a collection, or 10 for other iterables; used as an initial capacity.
    public static int collectionSizeOrDefault(Iterable elements) {
        return elements instanceof Collection ? ((Collection) elements).size() : 10;
    }
}
