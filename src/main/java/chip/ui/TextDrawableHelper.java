/*
 * Pairs a dirty flag with a weak link to the drawable.
 */
package chip.ui;

import java.lang.ref.WeakReference;

/**
 * Text measuring state of a text drawable: textWidthDirty marks the measured width as stale,
 * delegate refers to the drawable.
 */
public final class TextDrawableHelper {
    /**
     * Starts dirty so that the first use measures.
     */
    public boolean textWidthDirty = true;
    /**
     * Weak, so get() may return null once the drawable has been collected.
     */
    public final WeakReference<TextDrawableDelegate> delegate;

    public TextDrawableHelper(TextDrawableDelegate delegate) {
        this.delegate = new WeakReference<>(delegate);
    }
}
