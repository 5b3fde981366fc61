package A1;

import java.util.Collections;
import java.util.Set;

/** The shared empty set. */
public final class u {
    public static final Set a = Collections.emptySet();

    private u() {
    }
}
