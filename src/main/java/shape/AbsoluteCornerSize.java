/*
 * bounds are ignored: size 8 gives 8 for a 10-pixel or a 1000-pixel shape.
 */
package shape;

import android.graphics.RectF;

/**
 * A corner size in pixels, the same for any bounds.
 */
public final class AbsoluteCornerSize {
    public final float size;

    public AbsoluteCornerSize(float size) {
        this.size = size;
    }

    public float getCornerSize(RectF bounds) {
        return size;
    }
}
