/*
 * In blocklist mode STRICT yields FAMILY_STRICT, and STANDARD yields FAMILY_STANDARD.
 */
package filter.policy;

public enum FilterStrictness {
    STANDARD,
    STRICT
}
