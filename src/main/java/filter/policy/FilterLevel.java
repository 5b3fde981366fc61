/*
 * Levels an AllowDecision carries; decide picks one per allowed name.
 */
package filter.policy;

public enum FilterLevel {
    OPEN,
    FAMILY_STANDARD,
    FAMILY_STRICT
}
