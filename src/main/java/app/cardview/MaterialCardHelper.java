/*
 * Builds and keeps in step the drawables of a MaterialCardView: a shape-based background, a
 * foreground, and the card's content and shadow padding. The foreground is either the plain
 * foreground shape or, for a clickable card, a layer stack of ripple, shape and content drawable.
 * One ShapeAppearanceModel is pushed to the background, the foreground shape and the ripple mask
 * through setShapeAppearance. The largest corner inset derived from that model feeds both the
 * inset wrappers and the content padding. The ripple and layer stack are built lazily on first use
 * and then reused; later content drawables are swapped in by layer id.
 */
package app.cardview;


import support.CardInsets;
import support.ThemeAttributes;

import compat.CardUpdateListener;
import compat.ViewCompat;

import res.Styleable;
import animation.Motion;
import ripple.RippleStates;

import cardcompat.CardView;
import cardcompat.CardViewMath;
import cardcompat.RoundRectDrawable;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.google.android.material.R;
import com.google.android.material.card.MaterialCardView;

import java.util.WeakHashMap;

import shape.AbsoluteCornerSize;
import shape.CornerTreatment;
import shape.CutCornerTreatment;
import shape.MaterialShapeDrawable;
import shape.RoundedCornerTreatment;
import shape.ShapeAppearanceBuilder;
import shape.ShapeAppearanceModel;

/**
 * Helper for MaterialCardView that manages its background, its foreground layers and its content
 * padding.
 */
public final class MaterialCardHelper {

  // Values for card content padding calculation.
  public static final double COS_45 = Math.cos(Math.toRadians(45));
  /**
   * Shared by every helper. setContentDrawable uses it in place of a null content drawable, so on
   * API 29 and above a null argument leaves the content drawable null.
   */
  public static final ColorDrawable transparentDrawable =
      Build.VERSION.SDK_INT <= 28 ? new ColorDrawable() : null;
  public final MaterialCardView card;
  /**
   * Offsets added to each side of the content padding in updateContentPadding.
   */
  public final Rect bounds = new Rect();
  /**
   * Its shape model and current bounds decide every corner inset computed here.
   */
  public final MaterialShapeDrawable cardBackground;
  public ColorStateList strokeColor;
  public ColorStateList fillColor;
  public ColorStateList rippleColor;
  public ShapeAppearanceModel shapeAppearance;
  /**
   * Layer 2 of foregroundLayers; it is tinted with strokeColor and its alpha tracks
   * foregroundAlpha.
   */
  public Drawable contentDrawable;
  /**
   * Used alone as the foreground of a non-clickable card, and as the middle layer of
   * foregroundLayers otherwise.
   */
  public final MaterialShapeDrawable foregroundShape;
  public ValueAnimator alphaAnimator;

  /**
   * Used with paddingStart in updateLayerInsets; e.g. width 200, paddingStart 16, paddingEnd 24,
   * no compat offset and gravity not END give left 16 and right 200-16-24=160, so the content
   * layer is 24 wide.
   */
  public int paddingEnd;
  public int paddingStart;
  /**
   * While true, updateCardBackground leaves the card's background as it is.
   */
  public boolean backgroundOverride = false;
  /**
   * Last chosen foreground; updateForeground compares it by identity to skip unchanged choices.
   */
  public Drawable foregroundDrawable;
  public RippleDrawable rippleDrawable;
  /**
   * Null until createCardLayer runs, so setShapeAppearance updates it only after that.
   */
  public MaterialShapeDrawable rippleMask;
  public LayerDrawable foregroundLayers;
  /**
   * A value between 0-1 of how much the foreground layer is shown, with 1 being fully shown & 0
   * being not shown.
   */
  public float foregroundAlpha = 0;
  public boolean pendingUpdate;
  /**
   * Only the END and BOTTOM bits are tested, in updateLayerInsets.
   */
  public int gravity;
  public final TimeInterpolator interpolator;
  public int foregroundPadding;

  /**
   * Full-length durations; animateForeground scales them by the distance left to animate.
   */
  public final int showDuration;
  public final int hideDuration;

  public MaterialCardHelper(MaterialCardView card, AttributeSet attrs) {
    this.card = card;
    cardBackground = new MaterialShapeDrawable(card.getContext(), attrs, 2130903750, 2131821580);
    cardBackground.initializeElevationOverlay(card.getContext());
    cardBackground.setDefaultShadowColor();
    // Starts from the background's current model so only the corners set from the attribute
    // differ.
    ShapeAppearanceBuilder shapeAppearanceBuilder =
        cardBackground.drawableState.shapeAppearanceModel.toBuilder();

    TypedArray a =
        card.getContext()
            .obtainStyledAttributes(attrs, Styleable.CARD_VIEW, 2130903750, 2131820831);
    // Index 3 holds the corner radius.
    if (a.hasValue(3)) {
      // One radius is applied to all four corners as an absolute size.
      float defaultCornerRadius = a.getDimension(3, 0);
      shapeAppearanceBuilder.topLeftCornerSize = new AbsoluteCornerSize(defaultCornerRadius);
      shapeAppearanceBuilder.topRightCornerSize = new AbsoluteCornerSize(defaultCornerRadius);
      shapeAppearanceBuilder.bottomRightCornerSize = new AbsoluteCornerSize(defaultCornerRadius);
      shapeAppearanceBuilder.bottomLeftCornerSize = new AbsoluteCornerSize(defaultCornerRadius);
    }
    // Created before setShapeAppearance runs so the initial model reaches it as well.
    foregroundShape = new MaterialShapeDrawable();
    setShapeAppearance(shapeAppearanceBuilder.build());
    interpolator =
        ThemeAttributes.loadInterpolator(
            card.getContext(),
            2130903819,
            Motion.DEFAULT_INTERPOLATOR);
    showDuration =
        ThemeAttributes.loadInteger(card.getContext(), 2130903809, 300);
    hideDuration =
        ThemeAttributes.loadInteger(card.getContext(), 2130903808, 300);
    // Recycled only after every read from the typed array is done.
    a.recycle();
  }

  /**
   * Returns the inset needed for a corner with the given treatment and size.
   */
  public static float edgeInset(CornerTreatment cornerSize, float cornerRadius) {
    // Rounded corners inset by (1 - cos 45°) times the radius, e.g. radius 10 gives about 2.93;
    // cut corners inset by half the radius, 5; any other treatment gives 0.
    if (cornerSize instanceof RoundedCornerTreatment) {
      return (float) ((1 - COS_45) * cornerRadius);
    } else if (cornerSize instanceof CutCornerTreatment) {
      return cornerRadius / 2;
    }
    return 0;
  }

  /**
   * Takes the largest edgeInset of the four corners, each corner's treatment taken from
   * shapeAppearance and its size resolved against the background's current bounds, so the result
   * changes with those bounds. E.g. a rounded 8 corner (about 2.34) beside cut 4 corners (2) gives
   * 2.34.
   */
  public float maxCornerInset() {
    float maxInset = Math.max(edgeInset(shapeAppearance.topLeft, cardBackground.getTopLeftCornerResolvedSize()),
            edgeInset(shapeAppearance.topRight,
                    cardBackground.drawableState.shapeAppearanceModel.topRightCornerSize
                            .getCornerSize(cardBackground.getBoundsAsRectF())));

    maxInset = Math.max(maxInset,
            edgeInset(shapeAppearance.bottomRight,
                    cardBackground.drawableState.shapeAppearanceModel.bottomRightCornerSize
                            .getCornerSize(cardBackground.getBoundsAsRectF())));

    maxInset = Math.max(maxInset,
            edgeInset(shapeAppearance.bottomLeft,
                    cardBackground.drawableState.shapeAppearanceModel.bottomLeftCornerSize
                            .getCornerSize(cardBackground.getBoundsAsRectF())));

    return maxInset;
  }

  public LayerDrawable createCardLayer() {
    // The ripple is built once, so the rippleColor at the first call is the one it starts with.
    if (rippleDrawable == null) {
      // Forces RippleStates to initialize.
      int[] stateSet = RippleStates.stateSet;
      rippleMask = new MaterialShapeDrawable(shapeAppearance);
      rippleDrawable = new RippleDrawable(rippleColor, null, rippleMask);
    }
    // Layers stack bottom to top as ripple, shape, content; the id lets setContentDrawable replace
    // the content later.
    if (foregroundLayers == null) {
      foregroundLayers =
          new LayerDrawable(new Drawable[]{rippleDrawable, foregroundShape, contentDrawable});
      // Layer 2 holds the content drawable.
      foregroundLayers.setId(2, R.id.mtrl_card_checked_layer_id);
    }
    return foregroundLayers;
  }

  public ForegroundInsetDrawable wrapInset(Drawable drawable) {
    final int cardHorizontalOffset;
    final int cardVerticalOffset;
    if (card.getUseCompatPadding()) {
      // Compat padding insets each side by the card's elevation room, vertically by 1.5 times the
      // max elevation: max elevation 4 and no corner inset give ceil(6)=6 vertically and ceil(4)=4
      // horizontally.
      final int vPad =
              (int) Math.ceil(card.getMaxCardElevation() * 1.5F + (shouldAddCornerPadding() ? maxCornerInset() : 0));
      final int hPad =
              (int) Math.ceil(card.getMaxCardElevation() + (shouldAddCornerPadding() ? maxCornerInset() : 0));
      cardHorizontalOffset = hPad;
      cardVerticalOffset = vPad;
    } else {
      cardHorizontalOffset = cardVerticalOffset = 0;
    }
    return new ForegroundInsetDrawable(
            drawable, cardHorizontalOffset, cardVerticalOffset, cardHorizontalOffset, cardVerticalOffset);
  }

  public void updateLayerInsets(int width, int height) {
    // Does nothing until createCardLayer has built the layers.
    if (foregroundLayers != null) {
      int cardInsetHorizontalOffset;
      int cardInsetVerticalOffset;
      if (card.getUseCompatPadding()) {
        // Twice the per-side offsets of wrapInset, one for each side: max elevation 4 and no
        // corner inset give 12 vertically and 8 horizontally.
        cardInsetVerticalOffset =
                (int)
                        (Math.ceil(
                                ((1.5F * card.getMaxCardElevation())
                                        + (shouldAddCornerPadding() ? maxCornerInset() : 0))
                                        * 2));
        cardInsetHorizontalOffset =
                (int)
                        (Math.ceil(
                                (card.getMaxCardElevation() + (shouldAddCornerPadding() ? maxCornerInset() : 0))
                                        * 2));
      } else {
        cardInsetHorizontalOffset = cardInsetVerticalOffset = 0;
      }
      int foregroundLeftInset;
      // With END gravity the content sits at the right edge, so the left inset takes the leftover
      // width.
      if ((gravity & Gravity.END) == Gravity.END) {
        foregroundLeftInset = width - paddingStart - paddingEnd - cardInsetHorizontalOffset;
      } else {
        foregroundLeftInset = paddingStart;
      }
      int foregroundTopInset;
      if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
        foregroundTopInset = height - paddingStart - paddingEnd - cardInsetVerticalOffset;
      } else {
        foregroundTopInset = paddingStart;
      }
      int foregroundRightInset;
      if ((gravity & Gravity.END) == Gravity.END) {
        foregroundRightInset = paddingStart;
      } else {
        foregroundRightInset = width - paddingStart - paddingEnd - cardInsetHorizontalOffset;
      }
      int foregroundBottomInset;
      if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
        foregroundBottomInset = paddingStart;
      } else {
        foregroundBottomInset = height - paddingStart - paddingEnd - cardInsetVerticalOffset;
      }
      // Forces ViewCompat to initialize.
      WeakHashMap<?, ?> viewMap = ViewCompat.weakViews;
      // In RTL the left and right insets are swapped so start and end mirror.
      if (card.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
        int swappedInset = foregroundRightInset;
        foregroundRightInset = foregroundLeftInset;
        foregroundLeftInset = swappedInset;
      }
      foregroundLayers.setLayerInset(
              2,
              foregroundLeftInset,
              foregroundTopInset,
              foregroundRightInset,
              foregroundBottomInset);
    }
  }

  public void animateForeground(boolean displayForeground, boolean animate) {
    // Nothing happens until a content drawable exists.
    if (contentDrawable != null) {
      if (!animate) {
        // Without animation the alpha jumps to 0 or 255 and foregroundAlpha is recorded to match.
        float alpha = displayForeground ? 1f : 0f;
        contentDrawable.setAlpha(displayForeground ? 255 : 0);
        this.foregroundAlpha = alpha;
        return;
      }
      float targetValue = displayForeground ? 1f : 0f;
      // Fraction of the way still to go; e.g. showing from foregroundAlpha 0.4 with a 300 ms show
      // duration runs for 0.6 × 300 = 180 ms.
      float currentAlphaValue = displayForeground ? (1f - foregroundAlpha) : foregroundAlpha;
      if (alphaAnimator != null) {
        // A running animation is cancelled first so two animators never drive the alpha at once.
        alphaAnimator.cancel();
        alphaAnimator = null;
      }
      alphaAnimator = ValueAnimator.ofFloat(foregroundAlpha, targetValue);
      alphaAnimator.addUpdateListener(new CardUpdateListener(1, this));
      alphaAnimator.setInterpolator(interpolator);
      alphaAnimator.setDuration((long) ((displayForeground ? showDuration : hideDuration) * currentAlphaValue));
      alphaAnimator.start();
    }
  }

  public void setContentDrawable(Drawable contentDrawable) {
    if (contentDrawable != null) {
      // Mutated so the tint and alpha set here don't reach other drawables sharing its state.
      this.contentDrawable = contentDrawable.mutate();
      this.contentDrawable.setTintList(strokeColor);
      // The new drawable takes the card's checked state at once, without animating.
      animateForeground(card.checked, false);
    } else {
      this.contentDrawable = transparentDrawable;
    }
    // Once the layers exist, the content layer is replaced through its id.
    if (foregroundLayers != null) {
      foregroundLayers.setDrawableByLayerId(
              R.id.mtrl_card_checked_layer_id, this.contentDrawable);
    }
  }

  public void setShapeAppearance(ShapeAppearanceModel shapeAppearanceModel) {
    this.shapeAppearance = shapeAppearanceModel;

    cardBackground.setShapeAppearanceModel(shapeAppearanceModel);
    // Shadow bitmap drawing is on only when the shape isn't a round rect for the current bounds.
    cardBackground.shadowBitmapDrawingEnable =
        !cardBackground.drawableState.shapeAppearanceModel.isRoundRect(cardBackground.getBoundsAsRectF());

    if (foregroundShape != null) {
      foregroundShape.setShapeAppearanceModel(shapeAppearanceModel);
    }
    if (rippleMask != null) {
      rippleMask.setShapeAppearanceModel(shapeAppearanceModel);
    }
  }

  public boolean shouldAddCornerPadding() {
    // True only when corner overlap is prevented, compat padding is used and the shape is a round
    // rect.
    return card.getPreventCornerOverlap()
            && cardBackground.drawableState.shapeAppearanceModel.isRoundRect(cardBackground.getBoundsAsRectF())
            && card.getUseCompatPadding();
  }

  public boolean isClickableInHierarchy() {
    View child = card;
    if (child.isClickable()) {
      return true;
    }
    // Climbs through ancestors while the current view duplicates its parent's state, then answers
    // with the clickability of the view where the climb stops.
    while (child.isDuplicateParentStateEnabled() && child.getParent() instanceof View) {
      child = (View) child.getParent();
    }
    return child.isClickable();
  }

  public void updateForeground() {
    Drawable previousForegroundDrawable = foregroundDrawable;
    // Clickable cards get the ripple layer stack; others get the bare foreground shape.
    foregroundDrawable = isClickableInHierarchy() ? createCardLayer() : foregroundShape;
    if (previousForegroundDrawable != foregroundDrawable) {
      // An existing inset foreground is kept and only its inner drawable swapped, so its insets
      // stay as they were.
      if (card.getForeground() instanceof InsetDrawable) {
        ((InsetDrawable) card.getForeground()).setDrawable(foregroundDrawable);
        return;
      }
      card.setForeground(wrapInset(foregroundDrawable));
    }
  }

  public void updateContentPadding() {
    // Padding equals the largest corner inset when corner overlap is prevented and the shape isn't
    // a round rect, or when shouldAddCornerPadding holds; otherwise 0.
    float currentContentPadding =
        (card.getPreventCornerOverlap()
                && !cardBackground.drawableState.shapeAppearanceModel.isRoundRect(cardBackground.getBoundsAsRectF()))
            || shouldAddCornerPadding()
            ? maxCornerInset()
            : 0f;
    // With compat padding and overlap prevention the round-rect inset of the card's own radius is
    // taken off: inset 5 and radius 8 give 5 - 2.34 = 2.66, cast to 2.
    int systemPadding =
        (int)
            (currentContentPadding
                - (card.getPreventCornerOverlap() && card.getUseCompatPadding()
                    ? (float) ((1 - COS_45) * card.getCardViewRadius())
                    : 0f));
    card.mContentPadding.set(
        bounds.left + systemPadding,
        bounds.top + systemPadding,
        bounds.right + systemPadding,
        bounds.bottom + systemPadding);
    CardInsets delegate = card.mCardViewDelegate;
    CardView cardView = (CardView) delegate.cardView;
    // These flags come from the delegate's card view; without compat padding the shadow padding is
    // cleared.
    if (!cardView.getUseCompatPadding()) {
      delegate.setShadowPadding(0, 0, 0, 0);
      return;
    }
    RoundRectDrawable background = (RoundRectDrawable) delegate.cardBackground;
    float elevation = background.padding;
    float radius = background.radius;
    // The background's padding serves as the elevation, and both results are rounded up to whole
    // pixels.
    int horizontalPadding = (int) Math.ceil(
        CardViewMath.calculateHorizontalPadding(elevation, radius, cardView.getPreventCornerOverlap()));
    int verticalPadding = (int) Math.ceil(
        CardViewMath.calculateVerticalPadding(elevation, radius, cardView.getPreventCornerOverlap()));
    delegate.setShadowPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
  }

  public void updateCardBackground() {
    // Only replaced when not overridden, while the foreground below is always re-wrapped so new
    // elevation or corner insets take effect.
    if (!backgroundOverride) {
      card.setBackgroundInternal(wrapInset(cardBackground));
    }
    card.setForeground(wrapInset(foregroundDrawable));
  }
}
