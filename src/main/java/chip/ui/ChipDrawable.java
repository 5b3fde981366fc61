/*
 * Drawable that paints a chip's text with textPaint. The width it reports comes from textWidth,
 * which onTextSizeChange must recompute after the text or the paint changes; otherwise
 * getIntrinsicWidth stays stale.
 */
package chip.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Chip drawable: draws the chip text (when shouldDrawText) at the left of its bounds;
 * closeIconVisible marks the close icon as visible.
 */
public class ChipDrawable extends Drawable implements TextDrawableDelegate {
    public boolean shouldDrawText = true;
    public CharSequence text = "";
    public boolean closeIconVisible;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float textWidth;

    @Override
    public void onTextSizeChange() {
        // Null text measures as 0 instead of throwing.
        textWidth = text == null ? 0 : textPaint.measureText(text, 0, text.length());
    }

    @Override
    public void draw(Canvas canvas) {
        if (shouldDrawText && text != null) {
            Rect bounds = getBounds();
            // The baseline is placed so the glyphs sit centered vertically: with ascent -20 and
            // descent 5 it lands 7.5 below the bounds' center.
            canvas.drawText(text, 0, text.length(), bounds.left, bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // Rounded up so the text isn't clipped: 42.3 becomes 43.
        return (int) Math.ceil(textWidth);
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
