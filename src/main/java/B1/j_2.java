package B1;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** A set filled step by step and then handed out read-only with build(). */
public final class j_2 extends LinkedHashSet<Object> {
    public Set<Object> build() {
        return Collections.unmodifiableSet(this);
    }
}
