/*
 * Indices into the TypedArray from obtainStyledAttributes follow the positions in each array.
 */
package res;

/**
 * Attribute sets read with obtainStyledAttributes; each array is sorted by attribute id.
 */
public final class Styleable {
    /** Card attributes: 0 background, 1 minWidth, 2 minHeight, 3 corner radius. */
    public static final int[] CARD_VIEW = {
            android.R.attr.background, android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.radius};

    private Styleable() {
    }
}
