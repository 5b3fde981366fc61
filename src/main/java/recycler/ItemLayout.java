/*
 * Subclasses supply the layout; after each completed pass width and height record the
 * RecyclerView's size, and stay 0 before the first.
 */
package recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout manager that keeps the size of its last layout in width and height.
 */
public abstract class ItemLayout extends RecyclerView.LayoutManager {
    public int width;
    public int height;

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        width = getWidth();
        height = getHeight();
    }
}
