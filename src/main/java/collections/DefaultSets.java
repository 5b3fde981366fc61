package collections;

import java.util.Collections;
import java.util.List;

/** The shared empty, read-only list (used as a list and as a collection). */
public final class DefaultSets {
    public static final List INSTANCE = Collections.emptyList();
    public static final List EMPTY = INSTANCE;

    private DefaultSets() {
    }
}
