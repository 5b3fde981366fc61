package chip.ui;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

import chip.ui.f_2;
import k1.h_2;
import k1.i_2;

/**
 * Font callback shared by two targets. Kind 0 holds a Chip. Any other kind holds an i_2 whose
 * e.get() may return null, and the i_2 is then refreshed only while that is non-null.
 */
public final class FontCallback extends a.a_2 {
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
    public final void K(int i) {
        // Kind 0 ignores a failed font load. Any other kind sets the helper's d flag and refreshes
        // the drawable.
        switch (this.kind) {
            case 0:
                break;
            default:
                i_2 helper = (i_2) this.target;
                helper.d = true;
                h_2 delegate = (h_2) helper.e.get();
                if (delegate != null) {
                    f_2 drawable = (f_2) delegate;
                    drawable.x();
                    drawable.invalidateSelf();
                    break;
                }
                break;
        }
    }

    @Override
    public final void L(Typeface typeface, boolean z) {
        switch (this.kind) {
            case 0:
                Chip chip = (Chip) this.target;
                f_2 chipDrawable = chip.e;
                // Setting the text again makes the chip use the new typeface. When D0 is set, the
                // drawable's F text replaces the current text.
                chip.setText(chipDrawable.D0 ? chipDrawable.F : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                break;
            default:
                // When z is true, a non-chip kind does nothing.
                if (!z) {
                    i_2 helper = (i_2) this.target;
                    helper.d = true;
                    h_2 delegate = (h_2) helper.e.get();
                    if (delegate != null) {
                        f_2 drawable = (f_2) delegate;
                        drawable.x();
                        drawable.invalidateSelf();
                        break;
                    }
                }
                break;
        }
    }
}
