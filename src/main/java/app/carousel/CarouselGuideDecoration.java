/*
 * Draws one straight line for each entry in guides onto a RecyclerView that uses a
 * CarouselLayoutManager. The shared paint is set up in the constructor and restyled on every draw:
 * its stroke width comes from a dimension resource and its color from a blend of two fixed colors.
 * When the carousel is horizontal, the line runs down the left edge at x = 0; otherwise it runs
 * along the top edge at y = 0. In both cases the orientation helper's padding rules decide where
 * the line starts and ends.
 */
package app.carousel;

import ai.raltanor.R;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import colors.ColorMath;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import recycler.ItemLayout;
import recycler.ListDecoration;

public final class CarouselGuideDecoration extends ListDecoration {
    /**
     * Shared by every draw call. Its width and color are overwritten in onDraw, so the constructor
     * values only hold until the first draw.
     */
    public final Paint paint = new Paint();

    public final List guides;

    public CarouselGuideDecoration() {
        super();

        this.guides = Collections.unmodifiableList(new ArrayList<>());
        this.paint.setStrokeWidth(5.0F);
        this.paint.setColor(-65281);
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent) {
        // Read on each draw, so the resource value replaces the 5-pixel width set in the
        // constructor.
        float guideWidth = parent.getResources().getDimension(R.dimen.carousel_guide_width);
        Paint paint = this.paint;
        paint.setStrokeWidth(guideWidth);

        for (Guide guide : (List<Guide>) this.guides) {
            // getClass() throws NullPointerException for a null entry.
            guide.getClass();
            ThreadLocal buffer = ColorMath.threadBuffer;

            // Blend of the two guide colors at fraction 0
            float inverse = 1.0F - 0.0F;
            // Each channel is first * (1 - 0) + second * 0, so the second color adds nothing and
            // alpha equals the first color's alpha. The same holds for red, green and blue, which
            // gives back the constructor's color.
            float alpha = Color.alpha(-65281) * inverse;
            alpha = Color.alpha(-16776961) * 0.0F + alpha;
            float red = Color.red(-65281) * inverse;
            red = Color.red(-16776961) * 0.0F + red;
            float green = Color.green(-65281) * inverse;
            green = Color.green(-16776961) * 0.0F + green;
            float blue = Color.blue(-65281) * inverse;
            paint.setColor(Color.argb((int) alpha, (int) red, (int) green, (int) (Color.blue(-16776961) * 0.0F + blue)));

            // Assumes the parent's layout manager is a CarouselLayoutManager; any other manager
            // throws ClassCastException here.
            boolean horizontal = ((CarouselLayoutManager) parent.getLayoutManager()).isHorizontal();
            int start = 0;
            if (horizontal) {
                CarouselOrientation startHelper = ((CarouselLayoutManager) parent.getLayoutManager()).orientationHelper;
                // For orientation 0 the start stays at 0; any other orientation starts below the
                // top padding.
                switch (startHelper.orientation) {
                    case 0:
                        break;
                    default:
                        start = startHelper.layoutManager.getPaddingTop();
                        break;
                }

                float startY = start;
                CarouselOrientation endHelper = ((CarouselLayoutManager) parent.getLayoutManager()).orientationHelper;
                int columnEndY;
                switch (endHelper.orientation) {
                    case 0:
                        // Orientation 0 runs the full height. Otherwise the end is the height
                        // minus the bottom padding, e.g. height 800 and padding 16 end the line at
                        // y = 784.
                        columnEndY = endHelper.layoutManager.height;
                        break;
                    default: {
                        ItemLayout layout = endHelper.layoutManager;
                        columnEndY = layout.height - layout.getPaddingBottom();
                        break;
                    }
                }
                // x is 0 at both ends, so the line is vertical along the left edge.
                c.drawLine(0.0F, startY, 0.0F, columnEndY, paint);
            } else {
                CarouselOrientation startHelper = ((CarouselLayoutManager) parent.getLayoutManager()).orientationHelper;
                // Mirrors the horizontal case: orientation 0 starts after the left padding, any
                // other starts at 0.
                switch (startHelper.orientation) {
                    case 0:
                        start = startHelper.layoutManager.getPaddingLeft();
                        break;
                    default:
                        break;
                }

                float startX = start;
                CarouselOrientation endHelper = ((CarouselLayoutManager) parent.getLayoutManager()).orientationHelper;
                int lineEndX;
                switch (endHelper.orientation) {
                    case 0: {
                        ItemLayout layout = endHelper.layoutManager;
                        // With width 1080 and right padding 24 the line ends at x = 1056; other
                        // orientations use the full width.
                        lineEndX = layout.width - layout.getPaddingRight();
                        break;
                    }
                    default:
                        lineEndX = endHelper.layoutManager.width;
                        break;
                }
                // y is 0 at both ends, so the line is horizontal along the top edge.
                c.drawLine(startX, 0.0F, lineEndX, 0.0F, paint);
            }
        }
    }
}
