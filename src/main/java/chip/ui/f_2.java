package chip.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Chip drawable: draws the chip text F (when D0) at the left of its bounds; L marks the close
 * icon as visible.
 */
public class f_2 extends Drawable implements k1.h_2 {
    public boolean D0 = true;
    public CharSequence F = "";
    public boolean L;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float textWidth;

    @Override
    public void x() {
        textWidth = F == null ? 0 : textPaint.measureText(F, 0, F.length());
    }

    @Override
    public void draw(Canvas canvas) {
        if (D0 && F != null) {
            Rect bounds = getBounds();
            canvas.drawText(F, 0, F.length(), bounds.left, bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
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
