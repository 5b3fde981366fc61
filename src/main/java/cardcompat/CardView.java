/*
 * FrameLayout card whose white RoundRectDrawable background, created with radius 0, is shared with
 * a CardInsets delegate. The radius and elevation getters read straight from that drawable, so
 * they change only when its fields do.
 */
package cardcompat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import support.CardInsets;

/**
 * A FrameLayout card with a round rect background (which holds its radius and shadow size),
 * optional shadow space (compat padding) and content padding.
 */
public class CardView extends FrameLayout {
    /**
     * Padding around the content, kept apart from the shadow space; this class never fills it.
     */
    public final Rect mContentPadding = new Rect();
    public final CardInsets mCardViewDelegate;
    public boolean useCompatPadding;
    public boolean preventCornerOverlap = true;

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RoundRectDrawable background = new RoundRectDrawable(ColorStateList.valueOf(Color.WHITE), 0);
        // The delegate gets the same drawable that becomes the background, and the getters below
        // cast it back.
        mCardViewDelegate = new CardInsets(this, background);
        setBackground(background);
    }

    public boolean getUseCompatPadding() {
        return useCompatPadding;
    }

    public boolean getPreventCornerOverlap() {
        return preventCornerOverlap;
    }

    /** The shadow size kept in the background drawable. */
    public float getMaxCardElevation() {
        // The cast relies on the delegate's cardBackground still being the RoundRectDrawable set
        // in the constructor.
        return ((RoundRectDrawable) mCardViewDelegate.cardBackground).padding;
    }

    public float getRadius() {
        return ((RoundRectDrawable) mCardViewDelegate.cardBackground).radius;
    }
}
