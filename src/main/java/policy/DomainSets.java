/*
 * hosts is immutable and empty: lookups find nothing and add throws UnsupportedOperationException.
 */
package policy;

import java.util.Collections;
import java.util.Set;

/** Host sets shared by the filters; ImageTypes.findRule reads hosts only to load this class. */
public final class DomainSets {
    public static final Set<String> hosts = Collections.emptySet();

    private DomainSets() {
    }
}
