/*
 * decide switches on ordinal, so ALLOWLIST must stay 0 and BLOCKLIST 1.
 */
package filter.policy;

public enum ListMode {
    ALLOWLIST,
    BLOCKLIST
}
