/*
 * Holds a card view and its background, and pads the card for its shadow: each side gets the
 * shadow inset plus the card's own content padding.
 */
package support;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import cardcompat.CardView;

/**
 * A card's background and shadow space: setShadowPadding pads the card by the shadow plus its
 * content padding.
 */
public final class CardInsets {
    public final View cardView;
    public final Drawable cardBackground;

    public CardInsets(CardView cardView, Drawable cardBackground) {
        this.cardView = cardView;
        this.cardBackground = cardBackground;
    }

    /**
     * Adds the card's content padding side by side; e.g. a left shadow of 4 and a content left of
     * 8 give a left padding of 12.
     */
    public void setShadowPadding(int left, int top, int right, int bottom) {
        Rect content = ((CardView) cardView).mContentPadding;
        cardView.setPadding(left + content.left, top + content.top, right + content.right, bottom + content.bottom);
    }
}
