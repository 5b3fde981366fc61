package app.cardview;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/**
 * An inset drawable for the foreground of the MaterialCardView that reports no padding and no
 * minimum size.
 */
public final class ForegroundInsetDrawable extends InsetDrawable {
  /**
   * Only drawing is inset; layout sees neither padding nor a minimum size from this wrapper.
   */
  public ForegroundInsetDrawable(
      Drawable drawable, int insetLeft, int insetTop, int insetRight, int insetBottom) {
    super(drawable, insetLeft, insetTop, insetRight, insetBottom);
  }

  @Override
  public boolean getPadding(Rect padding) {
    // Report no padding, so the inset isn't applied to the contents of the wrapped view.
    return false;
  }

  /**
   * Without this, InsetDrawable reports the wrapped drawable's minimum plus the insets.
   */
  @Override
  public int getMinimumWidth() {
    // Return -1 here to remove the minimum dimension constraints of the drawable that we are
    // insetting.
    return -1;
  }

  @Override
  public int getMinimumHeight() {
    // Return -1 here to remove the minimum dimension constraints of the drawable that we are
    // insetting.
    return -1;
  }
}
