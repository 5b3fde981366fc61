/*
 * Declaration order gives ordinals 0 for OFF, 1 for AI_FILTER and 2 for COVER_PEOPLE.
 */
package filter;

/**
 * How the browser filters images: OFF passes them, AI_FILTER blocks by the classifier's skin
 * ratio, COVER_PEOPLE covers the skin areas it finds.
 */
public enum FilterLevel {
    OFF,
    AI_FILTER,
    COVER_PEOPLE
}
