/*
 * Static helpers for the space that a card's shadow needs on each side; callers pass the shadow
 * size, the corner radius and whether corners get extra padding.
 */
package cardcompat;

import app.cardview.MaterialCardHelper;

/**
 * Shadow space around a card: 1.5 times the shadow vertically and once horizontally, plus the
 * part of the corner radius a round corner leaves empty when corner padding is added.
 */
public final class CardViewMath {
    private CardViewMath() {
    }

    public static float calculateVerticalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        // A shadow of 4 with no corner padding gives 6; corner padding adds (1 - COS_45) times the
        // radius.
        return addPaddingForCorners
                ? (float) (maxShadowSize * 1.5f + (1 - MaterialCardHelper.COS_45) * cornerRadius)
                : maxShadowSize * 1.5f;
    }

    public static float calculateHorizontalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        // The same shadow of 4 gives 4 here, since only the vertical side is scaled by 1.5.
        return addPaddingForCorners
                ? (float) (maxShadowSize + (1 - MaterialCardHelper.COS_45) * cornerRadius)
                : maxShadowSize;
    }
}
