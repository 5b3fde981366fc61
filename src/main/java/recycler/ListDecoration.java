package recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of this app's list decorations.
 */
public abstract class ListDecoration extends RecyclerView.ItemDecoration {
}
