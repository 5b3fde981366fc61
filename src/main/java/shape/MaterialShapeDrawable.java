/*
 * draw rebuilds one reused Path from the current appearance model on every call, walking the four
 * corners clockwise from the top left, and fills it with a single anti-aliased paint. Alpha and
 * color filter go to that paint and redraw. The model lives in State and is swapped by
 * setShapeAppearanceModel, which also redraws.
 */
package shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Fills its bounds with the shape of its appearance model: each corner rounded or cut by its
 * treatment and size.
 */
public class MaterialShapeDrawable extends Drawable {
    /** Holds the appearance model. */
    public static final class State {
        public ShapeAppearanceModel shapeAppearanceModel;

        State(ShapeAppearanceModel model) {
            this.shapeAppearanceModel = model;
        }
    }

    public final State drawableState;
    public boolean shadowBitmapDrawingEnable = true;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Reused by getBoundsAsRectF, so callers get the same object each time and the next call
     * overwrites it.
     */
    private final RectF boundsF = new RectF();

    public MaterialShapeDrawable() {
        this(new ShapeAppearanceBuilder().build());
    }

    public MaterialShapeDrawable(ShapeAppearanceModel model) {
        this.drawableState = new State(model);
    }

    /** The style's shape attributes are not read: the shape starts as four rounded corners of size 0. */
    public MaterialShapeDrawable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this();
    }

    /** This drawable draws no elevation tint. */
    public void initializeElevationOverlay(Context context) {
    }

    /** This drawable draws no shadow. */
    public void setDefaultShadowColor() {
    }

    public RectF getBoundsAsRectF() {
        boundsF.set(getBounds());
        return boundsF;
    }

    public float getTopLeftCornerResolvedSize() {
        return drawableState.shapeAppearanceModel.topLeftCornerSize.getCornerSize(getBoundsAsRectF());
    }

    public void setShapeAppearanceModel(ShapeAppearanceModel model) {
        drawableState.shapeAppearanceModel = model;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        RectF b = getBoundsAsRectF();
        ShapeAppearanceModel m = drawableState.shapeAppearanceModel;
        path.reset();
        // Clockwise from the top left; each corner starts where the previous edge ends.
        corner(m.topLeft, m.topLeftCornerSize.getCornerSize(b), b.left, b.top, 1, 1, 180);
        corner(m.topRight, m.topRightCornerSize.getCornerSize(b), b.right, b.top, -1, 1, 270);
        corner(m.bottomRight, m.bottomRightCornerSize.getCornerSize(b), b.right, b.bottom, -1, -1, 0);
        corner(m.bottomLeft, m.bottomLeftCornerSize.getCornerSize(b), b.left, b.bottom, 1, -1, 90);
        // close draws the left edge back to where the top-left corner started.
        path.close();
        canvas.drawPath(path, fillPaint);
    }

    /** Adds the corner at (x, y); dx and dy point into the shape, startAngle is the arc's start. */
    private void corner(CornerTreatment treatment, float size, float x, float y, int dx, int dy, float startAngle) {
        if (treatment instanceof CutCornerTreatment) {
            // The cut runs from the edge before the corner to the edge after it, clockwise.
            boolean vertical = dx == dy;
            float x0 = vertical ? x : x + dx * size;
            float y0 = vertical ? y + dy * size : y;
            float x1 = vertical ? x + dx * size : x;
            float y1 = vertical ? y : y + dy * size;
            // A cut first corner needs moveTo; any later one uses lineTo, which draws the edge
            // from the previous corner.
            if (path.isEmpty()) {
                path.moveTo(x0, y0);
            } else {
                path.lineTo(x0, y0);
            }
            path.lineTo(x1, y1);
            return;
        }
        // The oval is twice the size on each side, anchored at the corner; min and max order its
        // edges whatever the signs of dx and dy.
        RectF oval = new RectF(Math.min(x, x + 2 * dx * size), Math.min(y, y + 2 * dy * size),
                Math.max(x, x + 2 * dx * size), Math.max(y, y + 2 * dy * size));
        // A 90-degree sweep runs clockwise from startAngle, because positive angles turn clockwise
        // in Android's y-down coordinates.
        path.arcTo(oval, startAngle, 90, false);
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, since the area cut or rounded away at the corners is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
