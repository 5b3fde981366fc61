/*
 * Drawable that fills its bounds with a rounded rectangle in one color; alpha and the color filter
 * go straight to the paint.
 */
package cardcompat;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Card background: a round rect of radius in the background color; padding is the shadow size
 * (the card's maximum elevation).
 */
public final class RoundRectDrawable extends Drawable {
    public float radius;
    /**
     * Read by CardView.getMaxCardElevation; draw never uses it to inset the rectangle.
     */
    public float padding;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final RectF rect = new RectF();

    public RoundRectDrawable(ColorStateList backgroundColor, float radius) {
        this.radius = radius;
        // Only the list's default color is painted.
        paint.setColor(backgroundColor.getDefaultColor());
    }

    @Override
    public void draw(Canvas canvas) {
        // The same RectF is reused on every draw and refreshed from the current bounds.
        rect.set(getBounds());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the rounded rectangle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
