/*
 * Subclasses get either a failure reason code or the loaded Typeface, along with whether it
 * resolved synchronously.
 */
package chip.ui;

import android.graphics.Typeface;

/** Told when a text appearance's font has loaded, or has failed to load. */
public abstract class TextAppearanceFontCallback {
    public abstract void onFontRetrievalFailed(int reason);

    public abstract void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously);
}
