/*
 * Wraps the androidx view-binding lookup, which searches the views below rootView and does not
 * match rootView itself.
 */
package views;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** View lookup for hand-written bindings. */
public final class ViewLookup {
    private ViewLookup() {}

    /** The child of rootView with the given id, or null when there is none. */
    public static View findChild(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
