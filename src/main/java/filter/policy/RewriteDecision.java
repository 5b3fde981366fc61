/*
 * Value type for a rewritten query, naming the replacement host. FilterPolicy.decide returns it
 * only for unblocked names whose rewrite target is enabled.
 */
package filter.policy;

import kotlin.jvm.internal.Intrinsics;

import util.StringConcat;

public final class RewriteDecision implements Decision {
    public final String target;

    public RewriteDecision(String target) {
        this.target = target;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof RewriteDecision) && Intrinsics.areEqual(this.target, ((RewriteDecision) other).target);
    }

    @Override
    public final int hashCode() {
        // Hashes target alone, matching equals.
        return this.target.hashCode();
    }

    @Override
    public final String toString() {
        return StringConcat.concat("Rewrite(target=", this.target, ")");
    }
}
