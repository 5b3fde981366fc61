/*
 * A stateless singleton: the private constructor leaves INSTANCE as the only value, so decisions
 * can be compared by identity.
 */
package filter.policy;

/**
 * Blocks a query: it is answered with a header-only reply and never forwarded.
 */
public final class BlockDecision implements Decision {
    public static final BlockDecision INSTANCE = new BlockDecision();

    private BlockDecision() {
    }

    @Override
    public final String toString() {
        return "Block";
    }
}
