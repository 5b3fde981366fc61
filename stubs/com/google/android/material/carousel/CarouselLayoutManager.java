// Stand-in for Material Components' CarouselLayoutManager: only the orientation members that the
// carousel guide decoration reads.
package com.google.android.material.carousel;

import androidx.recyclerview.widget.RecyclerView;

import app.carousel.CarouselOrientation;
import recycler.ItemLayout;

public class CarouselLayoutManager extends ItemLayout {
    /** 0 lays the items out horizontally, 1 vertically. */
    public final CarouselOrientation orientationHelper;

    public CarouselLayoutManager(int orientation) {
        this.orientationHelper = new CarouselOrientation(orientation, this);
    }

    /** Whether the items run horizontally. */
    public boolean isHorizontal() {
        return orientationHelper.orientation == 0;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }
}
