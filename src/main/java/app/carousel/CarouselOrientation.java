/*
 * An immutable pair of an orientation int and the ItemLayout that uses it. Both fields are final
 * and set only in the constructor.
 */
package app.carousel;

import recycler.ItemLayout;

/**
 * Orientation of a carousel's layout manager: 0 horizontal, 1 vertical.
 */
public final class CarouselOrientation {
    public final int orientation;
    public final ItemLayout layoutManager;

    public CarouselOrientation(int orientation, ItemLayout layoutManager) {
        this.orientation = orientation;
        this.layoutManager = layoutManager;
    }
}
