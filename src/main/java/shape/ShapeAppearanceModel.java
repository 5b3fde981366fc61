/*
 * An immutable snapshot of four treatments and four sizes taken from a builder; toBuilder copies
 * them back so a caller can change some corners and build a new model. MaterialShapeDrawable reads
 * these fields directly when drawing.
 */
package shape;

import android.graphics.RectF;

/**
 * Shape appearance: a treatment and a size for each of the four corners.
 */
public final class ShapeAppearanceModel {
    public final CornerTreatment topLeft;
    public final CornerTreatment topRight;
    public final CornerTreatment bottomRight;
    public final CornerTreatment bottomLeft;
    public final AbsoluteCornerSize topLeftCornerSize;
    public final AbsoluteCornerSize topRightCornerSize;
    public final AbsoluteCornerSize bottomRightCornerSize;
    public final AbsoluteCornerSize bottomLeftCornerSize;

    public ShapeAppearanceModel(ShapeAppearanceBuilder builder) {
        topLeft = builder.topLeft;
        topRight = builder.topRight;
        bottomRight = builder.bottomRight;
        bottomLeft = builder.bottomLeft;
        topLeftCornerSize = builder.topLeftCornerSize;
        topRightCornerSize = builder.topRightCornerSize;
        bottomRightCornerSize = builder.bottomRightCornerSize;
        bottomLeftCornerSize = builder.bottomLeftCornerSize;
    }

    /**
     * The returned builder starts from this model's objects, so build() without changes gives a
     * model with the same corners.
     */
    public ShapeAppearanceBuilder toBuilder() {
        ShapeAppearanceBuilder builder = new ShapeAppearanceBuilder();
        builder.topLeft = topLeft;
        builder.topRight = topRight;
        builder.bottomRight = bottomRight;
        builder.bottomLeft = bottomLeft;
        builder.topLeftCornerSize = topLeftCornerSize;
        builder.topRightCornerSize = topRightCornerSize;
        builder.bottomRightCornerSize = bottomRightCornerSize;
        builder.bottomLeftCornerSize = bottomLeftCornerSize;
        return builder;
    }

    /** Whether all four corners are rounded with one size at these bounds. */
    public boolean isRoundRect(RectF bounds) {
        // Top-left's size is the reference; the others must equal it exactly as floats, so 8, 8,
        // 8, 8.0001 is not a round rect.
        float size = topLeftCornerSize.getCornerSize(bounds);
        // A single cut corner makes the answer false whatever the sizes.
        return topLeft instanceof RoundedCornerTreatment && topRight instanceof RoundedCornerTreatment
                && bottomRight instanceof RoundedCornerTreatment && bottomLeft instanceof RoundedCornerTreatment
                && topRightCornerSize.getCornerSize(bounds) == size
                && bottomRightCornerSize.getCornerSize(bounds) == size
                && bottomLeftCornerSize.getCornerSize(bounds) == size;
    }
}
