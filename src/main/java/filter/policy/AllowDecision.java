/*
 * Value type for an allowed query, carrying the FilterLevel to resolve it at. equals and hashCode
 * depend only on that level, so two Allow(OPEN) results compare equal.
 */
package filter.policy;

public final class AllowDecision implements Decision {
    public final FilterLevel upstream;

    public AllowDecision(FilterLevel upstream) {
        this.upstream = upstream;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof AllowDecision) && this.upstream == ((AllowDecision) other).upstream;
    }

    @Override
    public final int hashCode() {
        return this.upstream.hashCode();
    }

    @Override
    public final String toString() {
        return "Allow(upstream=" + this.upstream + ")";
    }
}
