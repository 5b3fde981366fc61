/*
 * A static WeakHashMap keyed by View: an entry disappears once its View is collected, and the map
 * is not synchronized.
 */
package compat;

import android.view.View;

import java.util.WeakHashMap;

/**
 * Per-view state kept without holding the views alive.
 */
public final class ViewCompat {
    public static final WeakHashMap<View, Object> weakViews = new WeakHashMap<>();

    private ViewCompat() {
    }
}
