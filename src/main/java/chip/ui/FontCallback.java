package chip.ui;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

/**
 * Font callback shared by two targets. Kind 0 holds a Chip. Any other kind holds a
 * TextDrawableHelper whose delegate.get() may return null, and the helper is then refreshed only
 * while that is non-null.
 */
public final class FontCallback extends TextAppearanceFontCallback {
    public final int kind;
    public final Object target;

    public FontCallback(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    // Chips ignore font retrieval failures.
    private void onChipFontRetrievalFailed(int i) {
    }

    @Override
    public final void onFontRetrievalFailed(int i) {
        // Kind 0 ignores a failed font load. Any other kind sets the helper's textWidthDirty flag
        // and refreshes the drawable.
        switch (this.kind) {
            case 0:
                break;
            default:
                TextDrawableHelper helper = (TextDrawableHelper) this.target;
                helper.textWidthDirty = true;
                TextDrawableDelegate delegate = helper.delegate.get();
                if (delegate != null) {
                    ChipDrawable drawable = (ChipDrawable) delegate;
                    drawable.onTextSizeChange();
                    drawable.invalidateSelf();
                    break;
                }
                break;
        }
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean z) {
        switch (this.kind) {
            case 0:
                Chip chip = (Chip) this.target;
                ChipDrawable chipDrawable = chip.chipDrawable;
                // Setting the text again makes the chip use the new typeface. When shouldDrawText is
                // set, the drawable's text replaces the current text.
                chip.setText(chipDrawable.shouldDrawText ? chipDrawable.text : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                break;
            default:
                // When z is true, a non-chip kind does nothing.
                if (!z) {
                    TextDrawableHelper helper = (TextDrawableHelper) this.target;
                    helper.textWidthDirty = true;
                    TextDrawableDelegate delegate = helper.delegate.get();
                    if (delegate != null) {
                        ChipDrawable drawable = (ChipDrawable) delegate;
                        drawable.onTextSizeChange();
                        drawable.invalidateSelf();
                        break;
                    }
                }
                break;
        }
    }
}
