/*
 * Immutable holder of two objects and an int tag; nothing here gives the tag a meaning or checks
 * its range.
 */
package util;

/** Two values with a small tag that says what kind of pair it is. */
public final class TaggedPair {
    public final Object first;
    public final int tag;
    public final Object second;

    public TaggedPair(Object first, int tag, Object second) {
        this.first = first;
        this.tag = tag;
        this.second = second;
    }
}
