// Stand-in for Material Components' CarouselLayoutManager: only the orientation members that the
// carousel guide decoration reads.
package com.google.android.material.carousel;

import androidx.recyclerview.widget.RecyclerView;

import app.carousel.CarouselOrientation;
import recycler.ItemLayout;

public class CarouselLayoutManager extends ItemLayout {
    /** 0 lays the items out horizontally, 1 vertically. */
    public final CarouselOrientation q;

    public CarouselLayoutManager(int orientation) {
        this.q = new CarouselOrientation(orientation, this);
    }

    /** Whether the items run horizontally. */
    public boolean A0() {
        return q.orientation == 0;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }
}
