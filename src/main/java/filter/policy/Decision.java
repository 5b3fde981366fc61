package filter.policy;

/**
 * What FilterPolicy.decide returns for a queried name: BlockDecision, AllowDecision or
 * RewriteDecision.
 */
public interface Decision {
}
