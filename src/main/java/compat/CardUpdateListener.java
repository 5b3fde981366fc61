/*
 * Per-frame listener that copies a ValueAnimator's value into a MaterialCardHelper's content
 * drawable and its foregroundAlpha.
 */
package compat;

import android.animation.ValueAnimator;

import app.cardview.MaterialCardHelper;

/**
 * Animation step of a card helper's foreground (kind 1): applies the animated alpha to the
 * content drawable and records it.
 */
public final class CardUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Object owner;

    /** kind is always 1 here: the foreground's alpha step. */
    public CardUpdateListener(int kind, Object owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        MaterialCardHelper helper = (MaterialCardHelper) owner;
        // The animator must produce Float values from 0 to 1; 0.5 becomes alpha 127, because the
        // int cast truncates 127.5.
        float alpha = (Float) animation.getAnimatedValue();
        helper.contentDrawable.setAlpha((int) (255 * alpha));
        helper.foregroundAlpha = alpha;
    }
}
